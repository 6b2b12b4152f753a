/*
 * Thin pass-through to Utils for dp-to-pixel conversion and screen size, so both classes always
 * return the same numbers.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;

/**
 * 尺寸、屏幕宽高，交给 Utils 里同样的方法
 */
public class UIUtils {

    public static int dip2px(Context context, float dp) {
        return Utils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return Utils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return Utils.getScreenHeight(context);
    }
}
