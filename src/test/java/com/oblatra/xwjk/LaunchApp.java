package com.oblatra.xwjk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as it runs here (not a test: `mvn test` leaves it out): the server stand-in, the setting pointing at
 * it, the launcher activity (or -Dlaunch.activity=CLASS) under Robolectric; lets the start chain run and saves a PNG
 * of each screen shown in target/screenshots/. Run: mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppRun.server();
        String name = System.getProperty("launch.activity", "com.oblatra.xwjk.activity.WelcomeAc");
        Activity shown = AppRun.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        AppRun.idle(3000);
        shoot(shown);
        for (Activity next; (next = AppRun.next(6000)) != null; shown = next) {
            AppRun.idle(3000);
            shoot(next);
        }
        System.out.println("[launch] the app shows " + shown.getClass().getName());
    }

    private static void shoot(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + a.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[launch] " + file);
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}
