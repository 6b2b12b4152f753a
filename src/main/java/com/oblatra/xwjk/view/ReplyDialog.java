/*
 * Collects comment text in a bottom sheet and hands it back through OnInputDoneListener, together
 * with the pid of the comment being answered. When a target name is known, the text field is
 * pre-filled with a "回复<name>： " reply tag. The tag is written in findViewsInit or in setPid;
 * setPid writes to etInput, so onCreate must already have run. The keyboard's send action strips
 * the tag and either warns about empty text or reports (pid, text), clears the field and
 * dismisses. show opens the soft keyboard once the window is up.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;
import com.rockerhieu.emojicon.EmojiconEditText;

public class ReplyDialog extends Dialog {

    private EmojiconEditText etInput;
    private OnInputDoneListener onInputDoneListener;
    private final Context context;
    /**
     * A pid of "0" means no reply target, as setPid and the delete handler treat it.
     */
    private String name, pid;
    private String atContent;

    public interface OnInputDoneListener {
        void onInputDone(String pid,String content);
    }

    public void setOnInputDoneListener(OnInputDoneListener onInputDoneListener) {
        this.onInputDoneListener = onInputDoneListener;
    }

    public ReplyDialog(Context context, String pid, String name) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.pid = pid;
        this.name = name;
    }

    public void setPid(String pid, String name) {
        this.pid = pid;
        // A null pid throws here; every pid except "0" gets a tag built from the given name.
        if (!pid.equals("0")) {
            atContent = "回复" + name + "： ";
            etInput.setText(atContent);
            etInput.setSelection(etInput.getText().toString().length());
        } else {
            atContent = "";
            etInput.setText(atContent);
            // Clearing the tag resets atContent too, so the send handler stops stripping anything.
            etInput.setSelection(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_reply);

        findViewsInit();
    }

    private void findViewsInit() {
        Window window = ReplyDialog.this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        etInput = (EmojiconEditText) findViewById(R.id.et_reply_input);
        // The tag is added only when a name was passed to the constructor; otherwise atContent
        // stays null until setPid runs.
        if (!Utils.isEmpty(name)) {
            atContent = "回复" + name + "： ";
            etInput.setText(atContent);
            // 设置光标到文字的最后面
            etInput.setSelection(etInput.getText().toString().length());
        }
        // 监听回车事件
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    //隐藏键盘
                    Utils.dismissInputPad((BaseActivity) context, etInput);
                    String text = etInput.getText().toString();
                    if (!Utils.isEmpty(atContent)) {
                        // replace removes every occurrence of the tag, so "回复A： hi" becomes "hi".
                        text = text.replace(atContent, "");
                    }
                    if (Utils.isEmpty(text)) {
                        Utils.showToast(context, "请输入评论内容");
                    } else {
                        if (onInputDoneListener != null) {
                            onInputDoneListener.onInputDone(pid,text);
                        }
                        etInput.setText("");
                        ReplyDialog.this.dismiss();
                    }
                    // The send action is consumed even when the text was empty, so the dialog
                    // stays open for another try.
                    return true;
                } else {
                    return false;
                }
            }
        });
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听回退键
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String originalText = etInput.getText().toString();
                    // Matches a field that still holds only the reply tag, whose last character is
                    // the trailing space; pressing delete then drops the whole tag and turns the
                    // reply into a top-level comment with pid "0".
                    if (!Utils.isEmpty(originalText) && originalText.startsWith("回复") && originalText.endsWith(" ")) {
                        etInput.setText("");
                        name = "";
                        atContent = "";
                        pid = "0";
                    }
                }

                // Returning false lets the field still handle the key itself.
                return false;
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Needs the same BaseActivity context, and runs after super.show so the field is attached
        // when the keyboard is requested.
        Utils.showInputPad((BaseActivity) context, etInput);
    }
}
