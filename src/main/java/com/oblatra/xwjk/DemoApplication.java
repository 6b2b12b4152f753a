/*
 * Keeps the application object reachable through a static field, tracks open activities so exit
 * can finish them all, holds the current service id, and starts the image loader when asked.
 * instance is set in onCreate, so getInstance returns null until the framework has created the
 * application.
 */
package com.oblatra.xwjk;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用：打开的页面列表（退出时全部关闭）、当前服务 id、同意隐私政策后初始化的第三方库
 */
public class DemoApplication extends Application {
    private static DemoApplication instance;
    private final List<Activity> activities = new ArrayList<>();
    private String servId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Finished or destroyed activities are dropped on every add. Adding the same activity
        // twice lists it twice.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed())
                it.remove();
        }
        activities.add(activity);
    }

    /** 关闭所有页面 */
    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        // The list is emptied after finishing, so later adds start from nothing.
        activities.clear();
    }

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    /** 用户同意隐私政策后才初始化第三方库 */
    public void initSdk() {
        // Repeated calls initialize the loader only once.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
