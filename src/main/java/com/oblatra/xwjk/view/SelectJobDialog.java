/*
 * Presents seven job options and a cancel entry in a bottom dialog built on BaseDialog from the
 * dialog_select_job layout. initView runs from the constructor, looks up the eight TextViews and
 * routes all their clicks to onClick. Tapping an option sends that view's displayed text to the
 * OnSureListener. Tapping cancel calls toggleDialog.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.svideo.common.BaseDialog;
import com.oblatra.xwjk.R;

public class SelectJobDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    /**
     * Must be set through setListener before an option is tapped, since onClick calls it without a
     * null check.
     */
    private OnSureListener onSureListener;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv_cancel;


    public void setListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public SelectJobDialog(@NonNull Context mContext) {
        super(mContext, R.layout.dialog_select_job, Gravity.BOTTOM, true, true);
        context = mContext;
        // initView runs from the constructor after the base constructor has received the layout
        // id, so the click listeners are attached before the caller gets the dialog.
        initView();
    }

    private void initView() {
        tv1 = (TextView) getView(R.id.tv1);
        tv2 = (TextView) getView(R.id.tv2);
        tv3 = (TextView) getView(R.id.tv3);
        tv4 = (TextView) getView(R.id.tv4);
        tv5 = (TextView) getView(R.id.tv5);
        tv6 = (TextView) getView(R.id.tv6);
        tv7 = (TextView) getView(R.id.tv7);
        tv_cancel = (TextView) getView(R.id.tv_cancel);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        setCancelable(true);
        // Requests a visible soft keyboard state for the underlying dialog's window.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv1:
                // Each option reports whatever text the layout puts in the tapped view; selecting
                // an option does not itself close or toggle the dialog here.
                onSureListener.sure(tv1.getText().toString());
                break;
            case R.id.tv2:
                onSureListener.sure(tv2.getText().toString());
                break;
            case R.id.tv3:
                onSureListener.sure(tv3.getText().toString());
                break;
            case R.id.tv4:
                onSureListener.sure(tv4.getText().toString());
                break;
            case R.id.tv5:
                onSureListener.sure(tv5.getText().toString());
                break;
            case R.id.tv6:
                onSureListener.sure(tv6.getText().toString());
                break;
            case R.id.tv7:
                onSureListener.sure(tv7.getText().toString());
                break;
            case R.id.tv_cancel:
                // Only cancel calls toggleDialog; ids not listed in the switch have no effect.
                toggleDialog();
                break;
        }
    }

    public interface OnSureListener {
        void sure(String job);
    }


}
