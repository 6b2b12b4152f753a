/*
 * Presents a bottom-anchored sheet with two options, built on BaseDialog. The first option passes
 * an empty string to the registered OnSureListener, and the second calls toggleDialog.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aliyun.svideo.common.BaseDialog;
import com.oblatra.xwjk.R;

public class DeleteDyDialog extends BaseDialog implements View.OnClickListener {


    private TextView tv1;
    private TextView tv2;
    private Context context;
    private OnSureListener onSureListener;

    public void setListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public DeleteDyDialog(Context context) {
        super(context, R.layout.dialog_delete_dy
                , Gravity.BOTTOM, true, true);
        this.context = context;
        // This runs inside the constructor, before any listener can be set. Clicks read
        // onSureListener only at the moment they happen.
        initView();
    }

    private void initView() {
        tv1 = (TextView) getView(R.id.tv1);
        tv2 = (TextView) getView(R.id.tv2);


        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);

        setCancelable(true);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv1:
                //删除
                onSureListener.sure("");

                break;
            case R.id.tv2:
                // 取消
                toggleDialog();
                break;
        }
    }

    public interface OnSureListener {
        void sure(String content);
    }
}
