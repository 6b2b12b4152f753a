// Stand-in for BaseDialog of the Aliyun short-video demo's common module (com.aliyun.svideo.common, not published): the members the app calls.
package com.aliyun.svideo.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A Dialog holding one inflated layout, placed by gravity. The first flag makes it cancelable
 * (back key and a tap outside close it), the second stretches it to the screen's width (the
 * bottom sheets pass true; the centred hint dialog uses the four-argument form, not stretched).
 * toggleDialog() shows it when hidden and closes it when showing.
 */
public class BaseDialog {

    protected Dialog mDialog;
    protected Context mContext;
    private final View mView;

    public BaseDialog(Context context, int layoutRes, int gravity, boolean cancelable) {
        this(context, layoutRes, gravity, cancelable, false);
    }

    public BaseDialog(Context context, int layoutRes, int gravity, boolean cancelable, boolean fullWidth) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(layoutRes, null);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            if (fullWidth) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        setCancelable(cancelable);
    }

    public View getView(int id) {
        return mView.findViewById(id);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void toggleDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
            mDialog.show();
        }
    }

    public BaseDialog setText(int viewId, String text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public BaseDialog setOnViewClick(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
