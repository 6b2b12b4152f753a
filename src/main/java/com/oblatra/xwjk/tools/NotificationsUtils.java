/*
 * Checks whether the app may post notifications and lets the caller react when it can't. It also
 * opens the system settings screen where the user can turn them on.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限：没开时回调，让页面提示去设置里打开
 */
public class NotificationsUtils {

    /**
     * 通知没开时调用 listener.onNext()，开着时什么都不做
     */
    public static void OpenNotificationSetting(Context context, OnNotificationLitener listener) {
        // A null listener makes this a no-op even when notifications are off.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled() && listener != null) {
            listener.onNext();
        }
    }

    /**
     * 打开本应用的通知设置页，低版本打开应用详情页
     */
    public static void gotoSet(Context context) {
        Intent intent = new Intent();
        // Android 8.0 and later have a per-app notification settings screen keyed by package name.
        // Older versions fall back to the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnNotificationLitener {
        void onNext();
    }
}
