/*
 * Restarts the app UI by starting the package's launch activity in a fresh task.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.content.Intent;

/**
 * 重启 APP：清空任务栈，从启动页重新打开
 */
public class RestartAPPTool {

    public static void restartAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launcher entry gets a null intent, and nothing happens.
        if (intent == null) {
            return;
        }
        // CLEAR_TASK removes the existing activities, but it takes effect only together with
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
