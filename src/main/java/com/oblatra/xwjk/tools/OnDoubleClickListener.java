/*
 * Detects a double tap from raw touch events: each press raises a shared counter and schedules a
 * check 500 ms later, and the first check to run reports a double tap when exactly two presses
 * arrived, then cancels the other pending checks and resets the counter.
 */
package com.oblatra.xwjk.tools;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class OnDoubleClickListener implements View.OnTouchListener {
    //双击事件的点击间隔
    private final static int timeout = 500;
    //用来存储点击的次数
    private int clickCount = 0;
    //点击监听事件实例
    private final MyClickCallBack myClickCallBack;
    //使用handler来进行事件发送
    private final Handler handler;

    public OnDoubleClickListener(MyClickCallBack myClickCallBack) {
        this.myClickCallBack = myClickCallBack;
        // Handler() binds to the looper of the thread that builds the listener, so create it on
        // the UI thread where the touch events also arrive.
        handler = new Handler();
    }

    /**
     * 点击事件监听类
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount += 1;
            /**
             * 使用发送延时消息的方法延时
             */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 发送一个延时消息，用户没有连续点击了，点击数仍然为
                     * 1，就判断不是双击事件
                     */
                    if (clickCount == 2) {
                        // Three or more presses inside the window give a count above 2 and report
                        // nothing.
                        myClickCallBack.doubleClick();
                    }
                    /**
                     * 停止handler的发送，并且将点击数恢复成0
                     */
                    handler.removeCallbacksAndMessages(null);

                    clickCount = 0;
                }
            }, timeout);
        }

        // Returning false leaves the event unconsumed, so the view's other touch and click
        // handling still runs.
        return false;
    }

    /**
     * 供外部实现的回调方法，判断是否为双击的回调方法
     */
    public interface MyClickCallBack {
        void doubleClick();
    }

}
