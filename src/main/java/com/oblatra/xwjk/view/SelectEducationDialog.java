/*
 * Offers four fixed education levels in a bottom sheet and passes the tapped label to
 * OnSureListener; cancel closes it through BaseDialog's toggleDialog. The constructor wires every
 * view, so the dialog is ready to show as soon as it is built.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aliyun.svideo.common.BaseDialog;
import com.oblatra.xwjk.R;

public class SelectEducationDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private TextView tv1, tv2, tv3, tv4, tv_cancel;
    /**
     * Must be set before any option is tapped, because onClick calls it without a null check.
     */
    private OnSureListener onSureListener;
    public void setListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public SelectEducationDialog(Context context) {
        super(context, R.layout.dialog_select_education, Gravity.BOTTOM, true, true);
        this.context = context;
        initView();
    }

    private void initView() {
        tv1 = (TextView) getView(R.id.tv1);
        tv2 = (TextView) getView(R.id.tv2);
        tv3 = (TextView) getView(R.id.tv3);
        tv4 = (TextView) getView(R.id.tv4);
        tv_cancel = (TextView) getView(R.id.tv_cancel);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        setCancelable(true);
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Choosing a level does not close the sheet here; only the cancel id calls toggleDialog.
        switch (v.getId()) {
            case R.id.tv1:
                onSureListener.sure("中专以下");
                break;
            case R.id.tv2:
                onSureListener.sure("中专");
                break;
            case R.id.tv3:
                onSureListener.sure("大专");
                break;
            case R.id.tv4:
                onSureListener.sure("本科及以上");
                break;
            case R.id.tv_cancel:
                toggleDialog();
                break;
        }
    }

    public interface OnSureListener {
        void sure(String text);
    }
}
