/*
 * Bottom-anchored comment input dialog that can prefill the text with a reply prefix built from a
 * name and hands the typed message plus a pid to a listener on send. The current prefix is kept in
 * atContent and stripped before the length counter, the length limit and the send, so all three
 * see only the user's own words. The constructor stores pid and name, then init wires views and
 * listeners, then setLayout sizes the window; the public setters touch views, so they only work
 * after construction. The dialog also closes itself when the soft keyboard is seen to go from
 * shown to hidden, tracked through mLastDiff.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;
import com.rockerhieu.emojicon.EmojiconEditText;

/**
 * 发送消息的弹出框
 */
public class InputTextMsgDialog extends AppCompatDialog {

    private EmojiconEditText etInput;
    private RelativeLayout rlDlg;
    /**
     * Last measured keyboard height (root view height minus the bottom of the visible frame), kept
     * so a layout pass can tell a shown-to-hidden change.
     */
    private int mLastDiff = 0;
    private TextView tvNumber;
    /**
     * Limit on the text length after the reply prefix is removed.
     */
    private int maxNumber = 200;
    private TextView confirmBtn;
    /**
     * Current reply prefix; empty when the input is a plain comment.
     */
    private String atContent;
    private String name;
    /**
     * "0" marks a plain comment; any other value is sent as the target of a reply.
     */
    private String pid;

    /**
     * A pid of "0" clears the prefix and the input; any other pid builds the prefix from the name
     * argument and puts it in the input. A null pid throws, since equals is called on it. The name
     * field itself is left unchanged.
     */
    public void setPid(String pid,String name) {

        this.pid = pid;
        if (!pid.equals("0")){
            this.atContent = "回复" + name + "： ";
            etInput.setText(atContent);
            // Places the cursor after the prefix so typing appends to it instead of going in front
            // of it.
            etInput.setSelection(etInput.getText().toString().length());

        }else {
            this.atContent = "";
            etInput.setText("");
            etInput.setSelection(0);
        }
    }

    /**
     * Always shows 0 as the count; the next text change replaces it with the real length.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        tvNumber.setText("0/" + maxNumber);
    }

    public void setHint(String hint) {
        etInput.setHint(hint);
    }

    public void setBtnText(String btnText) {
        confirmBtn.setText(btnText);
    }

    public interface OnTextSendListener {
        void onTextSend(String pid, String msg);
    }

    private Context context;

    /**
     * pid and name are stored before init because init reads name to decide whether to prefill the
     * reply prefix.
     */
    public InputTextMsgDialog(Context context, int theme, String pid, String name) {
        super(context, theme);
        this.context = context;
        this.pid = pid;
        this.name = name;
        getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        init();
        setLayout();
    }

    private void init() {
        setContentView(R.layout.dialog_input_text_msg);

        etInput = (EmojiconEditText) findViewById(R.id.et_input_message);
        etInput.requestFocus();
        // Only name is checked here; pid is taken as given by the caller.
        if (!Utils.isEmpty(name)){
            atContent = "回复" + name + "： ";
            etInput.setText(atContent);
            etInput.setSelection(etInput.getText().toString().length());
        }

        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One delete press while the text is exactly the reply prefix wipes the
                // whole reply prefix at once. It also resets pid to "0", so the next send goes out
                // as a plain comment, not a reply. Returning false lets the EditText still handle
                // the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    String inputContent = etInput.getText().toString();
                    if (!Utils.isEmpty(inputContent) && inputContent.startsWith("回复") && inputContent.equals(atContent)){
                        etInput.setText("");
                        name = "";
                        atContent = "";
                        pid = "0";
                    }
                }
                return false;
            }
        });

        setCanceledOnTouchOutside(true);
        tvNumber = (TextView) findViewById(R.id.tv_test);
        final LinearLayout rlInput = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // String.replace drops every occurrence of the prefix, not only the leading one.
                // Example: prefix 回复X： followed by "hi" leaves "hi", so the counter reads 2/200
                // with the default limit.
                if (!Utils.isEmpty(atContent) ){
                    str = str.replace(atContent,"");
                }
                tvNumber.setText(str.length() + "/" + maxNumber);
            }
        });
        confirmBtn = (TextView) findViewById(R.id.confrim_btn);
        findViewById(R.id.ll_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message goes through prefix stripping, the length check, then the empty
                // check; only a message passing both reaches the listener.
                String msg = etInput.getText().toString();

                //发送聊天消息
                if (!Utils.isEmpty(atContent) ){
                    msg = msg.replace(atContent,"");
                }
                // This limit check runs on the text after the reply prefix is stripped, matching
                // the counter.
                if (msg.length() > maxNumber){
                    Utils.showToast(context,"超过最大字数限制");
                    return;
                }

                // Text that is only the prefix counts as empty here, since the prefix was already
                // stripped.
                if (Utils.isEmpty(msg)) {
                    Utils.showToast(context, "请输入评论内容");
                } else {

                    if (mOnTextSendListener != null) {
                        mOnTextSendListener.onTextSend(pid, msg);
                    }
                    // Clearing the text also fires afterTextChanged, which resets the counter to
                    // 0.
                    etInput.setText("");
                    // The context must be a BaseActivity; any other Context makes this cast throw.
                    Utils.dismissInputPad((BaseActivity) context,etInput);
                    dismiss();
                }
            }
        });

        //点击外部区域取关闭
        rlDlg = (RelativeLayout) findViewById(R.id.rl_outside_view);
        rlDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is attached only to rlDlg, so v is that view and this test passes
                // for every click on it.
                if (v.getId() != R.id.rl_inputdlg_view) {
                    dismiss();
                }

            }
        });

        rlInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                //获取当前界面可视部分
                InputTextMsgDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = InputTextMsgDialog.this.getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;


                // Example: root height 1920 and visible bottom 1100 give 820 while the keyboard is
                // up; when the bottom returns to 1920 the difference is 0 with mLastDiff 820, so
                // the dialog closes.
                if (heightDifference <= 0 && mLastDiff > 0) {
                    dismiss();
                }

                // Stored on every layout pass; starting from 0 means no dismiss happens before the
                // keyboard has first appeared.
                mLastDiff = heightDifference;
            }
        });
        // A click on the input row itself also closes the dialog.
        rlInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /* 点击返回按钮使dialog消失 */
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Only the first back press closes the dialog, not repeats from holding the key;
                // returning false still lets the default key handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Anchors the window to the bottom at full width and content height.
     */
    private void setLayout() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);


        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        // Cancel covers back presses and outside touches that cancel the dialog. A direct
        // dismiss() does not pass through here, which is why the send path hides the keyboard
        // itself.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Utils.dismissInputPad((BaseActivity) context,etInput);
            }
        });

        // Asks for the soft keyboard to be visible when the window takes focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


    }

    /**
     * Resetting mLastDiff keeps a stale keyboard height from closing the dialog on its first
     * layout pass when it is shown again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mLastDiff = 0;

    }

    @Override
    public void show() {
        super.show();
        // Requests the keyboard only after the window is shown, so etInput is attached to a
        // visible window.
        Utils.showInputPad((BaseActivity) context,etInput);
    }

    private OnTextSendListener mOnTextSendListener;

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

}
