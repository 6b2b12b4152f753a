package com.oblatra.xwjk.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

import java.util.Locale;

/**
 * Count-down to a live broadcast: shows "距开播 X天 HH:MM:SS" and counts down once a second until
 * it reaches 0, then shows "即将开播". setCountDownNum takes the remaining time in seconds (as the
 * server's countdown field); stopTimer stops the ticking (e.g. before a list row is re-used).
 */
public class CountDownLL extends LinearLayout {

    private final TextView tvTime;
    private long remainSeconds;
    private boolean running;
    /** Set while the view is out of the window with a count still going. */
    private boolean paused;
    /** Elapsed-realtime at which the count was paused. */
    private long pausedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (remainSeconds > 0) {
                remainSeconds--;
            }
            showTime();
            if (remainSeconds > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public CountDownLL(Context context) {
        this(context, null);
    }

    public CountDownLL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownLL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        tvTime = new TextView(context);
        tvTime.setTextSize(14);
        tvTime.setTextColor(ContextCompat.getColor(context, R.color.theme_blue));
        addView(tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts counting down from the given number of seconds (replacing any running count). */
    public void setCountDownNum(long seconds) {
        stopTimer();
        remainSeconds = Math.max(seconds, 0);
        showTime();
        if (remainSeconds > 0) {
            running = true;
            postDelayed(tick, 1000);
        }
    }

    public void stopTimer() {
        running = false;
        paused = false;
        removeCallbacks(tick);
    }

    public long getRemainSeconds() {
        return remainSeconds;
    }

    private void showTime() {
        if (remainSeconds <= 0) {
            tvTime.setText("即将开播");
            return;
        }
        long days = remainSeconds / 86400;
        long hours = remainSeconds % 86400 / 3600;
        long minutes = remainSeconds % 3600 / 60;
        long seconds = remainSeconds % 60;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        tvTime.setText(days > 0 ? "距开播 " + days + "天 " + time : "距开播 " + time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resume a count that was paused when the view left the window.
        if (paused) {
            paused = false;
            long elapsed = SystemClock.elapsedRealtime() - pausedAt;
            remainSeconds = Math.max(remainSeconds - elapsed / 1000, 0);
            showTime();
            if (remainSeconds > 0) {
                running = true;
                postDelayed(tick, 1000 - elapsed % 1000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (running) {
            running = false;
            paused = true;
            pausedAt = SystemClock.elapsedRealtime();
            removeCallbacks(tick);
        }
        super.onDetachedFromWindow();
    }
}
