// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout, not served by any registry here): the members the app calls.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.content.Intent;

/** Starts the next screen (optionally for a result) and optionally finishes the current one. */
public class BGASwipeBackHelper {
    private final Activity activity;

    public BGASwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void forward(Class<?> cls) {
        forward(new Intent(activity, cls));
    }

    public void forward(Class<?> cls, int requestCode) {
        forward(new Intent(activity, cls), requestCode);
    }

    public void forward(Intent intent) {
        activity.startActivity(intent);
    }

    public void forward(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void forwardAndFinish(Class<?> cls) {
        forwardAndFinish(new Intent(activity, cls));
    }

    public void forwardAndFinish(Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }
}
