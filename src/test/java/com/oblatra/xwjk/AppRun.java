package com.oblatra.xwjk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.RequestQueueFactory;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.RSATools;
import com.oblatra.xwjk.view.XListView;
import com.today.step.lib.TodayStepService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.Api;
import server.LegacyStartHandlers;
import server.StubServer;

/** Runs the app as it runs here: the server stand-in, the setting pointing at it, screens opened by their intents. */
public final class AppRun {
    private static StubServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppRun() {
    }

    /** The screens opened end as the system would end them (their sockets close). */
    public static void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        opened.clear();
    }

    /** The server stand-in (one per JVM, a fresh store per call) and the app's setting pointing at it. */
    public static StubServer server() {
        closeScreens();
        if (server != null)
            server.stop();
        try {
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Const.server = server.base();
        // the older screens encrypt passwords with the server's public key
        RSATools.publicKey = LegacyStartHandlers.publicKey();
        // singletons that hold the previous test's application
        for (Class<?> c : new Class<?>[]{MyPreferences.class, RequestQueueFactory.class, PreferenceManager.class, ApiDal.class})
            reset(c, "instance");
        Const.lastIndex = 0;
        // the picker's double-click guard holds a time of the previous test's clock
        try {
            Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the system binds the step counter's declared service for the screens that ask it
        Application app = RuntimeEnvironment.getApplication();
        Intent step = new Intent(app, TodayStepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(step, step.getComponent(),
                Robolectric.setupService(TodayStepService.class).onBind(step));
        return server;
    }

    /** A token of the seeded user 10001 (13800000000), logged in on the server stand-in. */
    public static String loginToken() {
        return server.store().login("10001");
    }

    /** Stores the seeded user's session in the app, as a login would. */
    public static void logIn() {
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setToken(loginToken());
        prefs.setUserId("10001");
    }

    private static void reset(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper, its clock and the app's network threads run for ms milliseconds. */
    public static void idle(long ms) {
        until(() -> false, ms);
    }

    /** Runs the app until cond holds or ms pass; returns cond. */
    public static boolean until(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return cond.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) {
        try {
            Class<A> c = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(c, intent);
            opened.add(controller);
            return controller.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <A extends Activity> A open(Class<A> c) {
        return open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The screen that the app started next, opened; null when it started none within ms. */
    public static Activity next(long ms) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0] == null ? null : open(next[0]);
    }

    /** Hands an open screen a new intent, as the system hands back an outside app's answer (e.g. WeChat's). */
    public static void newIntent(Activity a, Intent intent) {
        for (ActivityController<?> c : opened)
            if (c.get() == a) {
                c.newIntent(intent);
                return;
            }
        throw new IllegalStateException("not opened here: " + a);
    }

    /** Runs the app until the latest toast says text (within ms). */
    public static boolean toast(String text, long ms) {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
    }

    /** A small picture file, as the picture picker hands it back (compressed). */
    public static LocalMedia picture(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setCompressPath(f.getPath());
        m.setCompressed(true);
        m.setMimeType("image/png");
        return m;
    }

    /** A refresh whose first request fails ends, so that the next pull is taken. */
    public static void aFailedRefreshEnds(StubServer server, String action, XListView list) {
        List<String> asked = new CopyOnWriteArrayList<>();
        server.on("/legacy?action=" + action, false, r -> {
            asked.add("asked");
            throw Api.fail("服务器繁忙");
        });
        list.autoRefresh();
        assertTrue(until(() -> asked.size() == 1, 5000));
        idle(1000);
        list.autoRefresh(); // taken only once the failed refresh has ended
        assertTrue(until(() -> asked.size() == 2, 5000));
    }
}
