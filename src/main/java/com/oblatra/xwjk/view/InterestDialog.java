/*
 * Bottom sheet with two text options. Tapping the first reports item 0 to the registered listener.
 * Tapping the second toggles the dialog through the BaseDialog helper.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aliyun.svideo.common.BaseDialog;
import com.oblatra.xwjk.R;

public class InterestDialog extends BaseDialog implements View.OnClickListener {
    private TextView tv1;
    private TextView tv2;
    private InterestDialog.OnSureListener onSureListener;

    public void setListener(InterestDialog.OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public InterestDialog(Context context) {
        // The layout, bottom gravity and two flags go to the BaseDialog constructor, which builds
        // mDialog used below.
        super(context, R.layout.dialog_interest, Gravity.BOTTOM,true,true);
        this.context = context;
        initView();
    }
    private Context context;

    private void initView(){
        tv1 = (TextView) getView(R.id.tv1);
        tv2 = (TextView) getView(R.id.tv2);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        this.setCancelable(true);
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv1:
                // The listener is called without a null check, so setListener must run before the
                // first tap on tv1.
                onSureListener.sure(0);
                break;
            case R.id.tv2:
                toggleDialog();
                break;
        }
    }
    public interface OnSureListener{
        public void sure(int item);
    }
}
