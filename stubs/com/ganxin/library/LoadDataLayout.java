// Stand-in for LoadDataLayout (com.ganxin.library, not served by any registry here): the members the app calls.
package com.ganxin.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a screen's content (its XML children). The callers pass 10 before a request and 11 when
 * its data arrived, so 10 is the loading state and 11 the content state. Every state other than
 * SUCCESS lays an opaque view of its own over the children; SUCCESS (and the start, before any
 * setStatus) removes it, so the children show with the visibility the app gave them.
 */
public class LoadDataLayout extends FrameLayout {

    public static final int LOADING = 10;
    public static final int SUCCESS = 11;
    public static final int EMPTY = 12;
    public static final int ERROR = 13;
    public static final int NO_NETWORK = 14;

    public interface OnReloadListener {
        void onReload(View v, int status);
    }

    private int status = SUCCESS;
    private String errorText = "加载失败";
    private OnReloadListener onReloadListener;
    private LinearLayout stateView;
    private ProgressBar progress;
    private TextView messageView;
    private TextView reloadView;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == SUCCESS) {
            if (stateView != null) {
                stateView.setVisibility(GONE);
            }
            return;
        }
        ensureStateView();
        progress.setVisibility(status == LOADING ? VISIBLE : GONE);
        reloadView.setVisibility(status == ERROR || status == NO_NETWORK ? VISIBLE : GONE);
        messageView.setText(messageFor(status));
        stateView.setVisibility(VISIBLE);
        stateView.bringToFront();
    }

    public void setErrorText(String text) {
        errorText = text == null ? "" : text;
        if (status == ERROR && messageView != null) {
            messageView.setText(errorText);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    private CharSequence messageFor(int status) {
        switch (status) {
            case LOADING:
                return "加载中...";
            case EMPTY:
                return "暂无数据";
            case NO_NETWORK:
                return "网络连接失败，请检查网络";
            default:
                return errorText;
        }
    }

    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        Context context = getContext();
        int pad = dp(16);
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(Color.WHITE);
        stateView.setPadding(pad, pad, pad, pad);
        // Opaque and clickable: the content underneath neither shows nor takes touches.
        stateView.setClickable(true);
        // Above content children that have an elevation, without casting a shadow of its own.
        stateView.setOutlineProvider(null);
        stateView.setTranslationZ(dp(64));

        progress = new ProgressBar(context);
        stateView.addView(progress, new LinearLayout.LayoutParams(dp(40), dp(40)));

        messageView = new TextView(context);
        messageView.setTextColor(0xFF999999);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        stateView.addView(messageView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        reloadView = new TextView(context);
        reloadView.setText("重新加载");
        reloadView.setTextColor(0xFF333333);
        reloadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reloadView.setGravity(Gravity.CENTER);
        reloadView.setPadding(pad, pad / 2, pad, pad / 2);
        reloadView.setBackgroundColor(0xFFEEEEEE);
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    onReloadListener.onReload(v, status);
                }
            }
        });
        stateView.addView(reloadView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
