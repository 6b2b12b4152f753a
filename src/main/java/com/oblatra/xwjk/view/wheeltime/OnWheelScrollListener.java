package com.oblatra.xwjk.view.wheeltime;

/**
 * Told when a wheel starts moving (finger drag, fling or tap on an item) and when it has come to
 * rest on an item, so getCurrentItem() is final in onScrollingFinished.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
