/*
 * Shows a centred, dimmed dialog with the user's consecutive sign-in day count, both in SignInView
 * and as text. One view dismisses it and the other is forwarded to an OnSignViewListener the
 * caller supplies. The day count is fixed at construction and is applied to the views once in
 * onCreate.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblatra.xwjk.R;

public class SignDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Consecutive days signed in, used both by SignInView and by the text label.
     */
    private int signDays;
    private SignInView signInView;
    private OnSignViewListener onSignViewListener;

    public void setOnSignViewListener(OnSignViewListener onSignViewListener) {
        this.onSignViewListener = onSignViewListener;
    }

    public SignDialog(Context context, int signDays) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.signDays = signDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_view);
        findViewInit();
    }

    private void findViewInit() {

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);    //点击外部能否关闭dialog
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置dialog宽度为屏幕的宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置dialog高度自适应内容
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;    //背景变暗
        lp.dimAmount = 0.5f; //背景透明度0-1 完全透明到完全不透明
        window.setAttributes(lp);
        signInView = (SignInView) findViewById(R.id.sign_view);
        // SignInView receives the day count before display; how it draws the count is up to that
        // view.
        signInView.setSignInDay(signDays);
        TextView tv = (TextView) findViewById(R.id.tv_task_qd_day);
        tv.setText("已连续签到" + signDays + "天");
        // Both views route to onClick. tv_task_qd_dismiss closes the dialog and tv_task_qd notifies
        // the OnSignViewListener.
        findViewById(R.id.tv_task_qd_dismiss).setOnClickListener(this);
        findViewById(R.id.tv_task_qd).setOnClickListener(this);

        // Repeats the earlier setCanceledOnTouchOutside(true) call, so a tap outside still closes
        // the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_qd_dismiss://关闭
                dismiss();
                break;
            case R.id.tv_task_qd:
                // Without a listener the tap does nothing. The dialog stays open either way, and
                // the listener decides whether to dismiss it.
                if (onSignViewListener != null) {
                    onSignViewListener.onGet();
                }
                break;
            default:
                break;

        }

    }

    public interface OnSignViewListener {
        /**
         * Called each time tv_task_qd is tapped, including repeated taps.
         */
        void onGet();
    }
}
