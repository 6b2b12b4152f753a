/*
 * A comment-entry dialog at the bottom of the screen, built on BaseDialog from the
 * view_comment_input layout. The constructor binds the views and brings up the keyboard on the
 * input field. Tapping send passes the typed text to the listener registered through setListener,
 * which has to be set before the first send.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.svideo.common.BaseDialog;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.SoftInputUtils;

public class CommentInputDialog extends BaseDialog implements View.OnClickListener {
    private OnSendListener onSendListener;
    private EditText et_comment;
    private TextView tv_send;
    private Context context;

    public void setListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public CommentInputDialog(Context mContext) {
        // Gravity.BOTTOM pins the dialog's content to the bottom of the screen.
        super(mContext, R.layout.view_comment_input, Gravity.BOTTOM, true, true);
        context = mContext;
        initView();
    }

    private void initView() {
        et_comment = (EditText)getView(R.id.et_comment);
        tv_send = (TextView)getView(R.id.tv_send);
        tv_send.setOnClickListener(this);
        setCancelable(true);
        // Visible soft-input mode plus focus and an explicit show make the keyboard appear along
        // with the dialog.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();
        SoftInputUtils.showSoftInput(mContext, et_comment);
    }

    /**
     * Usable any time after construction, since the input view is bound in the constructor.
     */
    public void setHint(String hint){
        et_comment.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send) {
            // Empty input shows a toast; otherwise the text is passed on, and this method does not
            // dismiss the dialog in either case.
            if (TextUtils.isEmpty(et_comment.getText())){
                ToastUtils.show(context, "请输入评论内容");
            }else {
                onSendListener.send(et_comment.getText().toString());
            }
        }
    }

    public interface OnSendListener{
        void send(String content);
    }
}
