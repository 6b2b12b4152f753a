// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.view.control;

/** Only the listener type of the control bar's "more" button (the stand-in player view has that button itself). */
public final class ControlView {
    private ControlView() {
    }

    public interface OnShowMoreClickListener {
        void showMore();
    }
}
