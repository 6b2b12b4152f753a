package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.oblatra.xwjk.R;

/**
 * Bottom sheet of actions on a post: "分享", a second action ("删除" for one's own post, or the
 * text given, e.g. "举报" for someone else's) and "取消". The listener hears true for share and
 * false for the second action; cancel only closes.
 */
public class DynamicOperationDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final String otherText;
    private OnCancelListener onCancelListener;
    private View tvShare;
    private View tvOther;

    public interface OnCancelListener {
        void onCancelDone(boolean isShare);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public DynamicOperationDialog(Context context) {
        this(context, "删除");
    }

    public DynamicOperationDialog(Context context, String otherText) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.otherText = otherText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        tvShare = DialogViews.item(context, "分享", this);
        tvOther = DialogViews.item(context, otherText, this);
        root.addView(tvShare);
        root.addView(DialogViews.divider(context));
        root.addView(tvOther);
        root.addView(DialogViews.gap(context));
        root.addView(DialogViews.item(context, "取消", this));
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onCancelListener != null && (v == tvShare || v == tvOther)) {
            onCancelListener.onCancelDone(v == tvShare);
        }
    }
}
