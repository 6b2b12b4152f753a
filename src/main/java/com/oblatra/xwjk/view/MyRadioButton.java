/*
 * A radio button that animates its own size: a checked button grows from 0.9 to full scale and an
 * unchecked one shrinks to 0.9, each over DURATION milliseconds. The animation is started from
 * inside isChecked, so any code that asks for the state can trigger it. lastChecked keeps the
 * animation from restarting while the state has not changed.
 */
package com.oblatra.xwjk.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context) {
        super(context);
        initScale(this);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScale(this);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScale(this);
    }

    private ObjectAnimator bigXAnimator;
    private ObjectAnimator bigYAnimator;
    private ObjectAnimator smallXAnimator;
    private ObjectAnimator smallYAnimator;
    private Boolean lastChecked;

    /**
     * Builds four reusable animators on the scaleX and scaleY properties. Every constructor calls
     * this method after super(...).
     */
    private void initScale(RadioButton radioButton){
        bigXAnimator = ObjectAnimator.ofFloat(radioButton, "scaleX", 0.9f, 1.0f).setDuration(DURATION);
        bigYAnimator = ObjectAnimator.ofFloat(radioButton, "scaleY", 0.9f, 1.0f).setDuration(DURATION);
        smallXAnimator = ObjectAnimator.ofFloat(radioButton, "scaleX", 1.0f, 0.9f).setDuration(DURATION);
        smallYAnimator = ObjectAnimator.ofFloat(radioButton, "scaleY", 1.0f, 0.9f).setDuration(DURATION);
    }

    private static final int DURATION = 250;

    @Override
    public boolean isChecked() {
        // Covers a call made while the superclass constructor is still running, before initScale
        // has been reached.
        if (bigXAnimator == null) {
            initScale(this);
        }
        // The matching animation runs on the first query and then only when the state changes.
        boolean checked = super.isChecked();
        // lastChecked is null until the first query, so that first query always animates. After
        // that, a repeated true or false returns early.
        if (lastChecked != null && lastChecked == checked) {
            return checked;
        }
        lastChecked = checked;
        if (checked){
            bigXAnimator.start();
            bigYAnimator.start();
        }else {
            smallXAnimator.start();
            smallYAnimator.start();
        }
        return checked;
    }
}
