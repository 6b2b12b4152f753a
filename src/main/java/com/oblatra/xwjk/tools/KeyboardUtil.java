/*
 * Detects the soft keyboard opening and closing on an activity. On every global layout it checks
 * how much of the decor view lies below the visible window frame, and it notifies a listener only
 * when that state changes.
 */
package com.oblatra.xwjk.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出、收起：比较窗口可见区域和根布局的高度差
 */
public class KeyboardUtil {

    private final View rootView;
    private KeyboardChangeListener listener;
    /**
     * The last reported state. It starts false, so the first event reported is a show.
     */
    private boolean isShow;

    public KeyboardUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int keyboardHeight = rootView.getHeight() - rect.bottom;
                // 高度差超过根布局的 1/4 才算键盘弹出，避开导航栏的高度
                boolean show = keyboardHeight > rootView.getHeight() / 4;
                // Without a listener the state is not recorded, so the first change after one is
                // set compares against the last reported value.
                if (listener == null || show == isShow) {
                    return;
                }
                isShow = show;
                if (show) {
                    listener.onKeyboardShow(keyboardHeight);
                } else {
                    listener.onKeyboardHide();
                }
            }
        });
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface KeyboardChangeListener {
        void onKeyboardShow(int height);

        void onKeyboardHide();
    }
}
