// Stand-in for MarqueeView (com.sunfusheng.marqueeview, not served by any registry here): the members the app calls.
package com.sunfusheng.marqueeview;

import android.content.Context;

public class Utils {

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
