/*
 * Shows a centred dialog that the user cannot cancel, with four tappable text views, and passes
 * each tap to an OnLoginRightListener set by the caller. onCreate inflates the layout, then sets
 * up the window and wires the clicks. The listener field is read only at tap time, so it can be
 * set before or after show(). Taps made while no listener is set are dropped. Nothing here
 * dismisses the dialog, so closing it is up to the calling code.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;

/*****
 *
 *
 * 隐私权Dialog
 *
 *
 */
public class LoginRightDialog extends Dialog  implements View.OnClickListener{

    private Context context;

    public LoginRightDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_right_dialog);
        findViewInit();
    }

    /**
     * Must run after setContentView, because findViewById finds the four views only once the
     * layout is inflated. Back presses and outside touches are both turned off, so the dialog
     * stays up until code dismisses it.
     */
    private void findViewInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;     //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    //设置高度
        // Plain assignment replaces any flags already on the window, leaving only dimming.
        // dimAmount 0.5 darkens the content behind by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);


        findViewById(R.id.tv_login_right_secret).setOnClickListener(this);
        findViewById(R.id.tv_login_right_rule).setOnClickListener(this);
        findViewById(R.id.tv_login_right_agree).setOnClickListener(this);
        findViewById(R.id.tv_login_right_disagree).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each of the four ids maps to exactly one callback. With a null listener, every tap does
        // nothing.
        switch (view.getId()){
            case R.id.tv_login_right_secret:
                if (onLoginRightListener != null)
                    onLoginRightListener.onSecret();

                break;

            case R.id.tv_login_right_rule:

                if (onLoginRightListener != null)
                    onLoginRightListener.onRule();

                break;

            case R.id.tv_login_right_agree:
                if (onLoginRightListener != null)
                    onLoginRightListener.onAgree();

                break;

            case R.id.tv_login_right_disagree:
                if (onLoginRightListener != null)
                    onLoginRightListener.onDisagree();
                break;
        }
    }

    // 创建一个接口对象
    public interface OnLoginRightListener {

        public void onDisagree();

        public void onAgree();

        public void onRule();

        public void onSecret();

    }

    /**
     * Null until setOnLoginRightListener is called. Setting it to null again silences all four
     * callbacks.
     */
    private OnLoginRightListener onLoginRightListener;
    public void setOnLoginRightListener(OnLoginRightListener onLoginRightListener) {
        this.onLoginRightListener = onLoginRightListener;
    }

}
