/*
 * Centered dialog that asks for an SMS verification code to confirm a wallet payment, and shows
 * the account phone number from MyPreferences. Submit trims the input; if it is empty, a toast
 * appears and the dialog stays open, otherwise the code goes to the optional listener and the
 * dialog closes. The close icon dismisses without calling the listener, and touches outside do not
 * close the dialog.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

/**
 * 钱包支付验证码弹框
 */
public class WalletPayDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private TextView tvTip;
    private String userPhone;
    private EditText etCode;
    private Button btnGet;
    private OnWalletPaySubmitListener onWalletPaySubmitListener;

    public void setOnWalletPaySubmitListener(
            OnWalletPaySubmitListener onWalletPaySubmitListener) {
        this.onWalletPaySubmitListener = onWalletPaySubmitListener;
    }

    public WalletPayDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wallet_pay);
        findViewsInit();
    }

    private void findViewsInit() {
        Window win = this.getWindow();
        win.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces any the theme set, leaving only the dim.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setAttributes(lp);

        // Read on each onCreate and shown as the account label.
        userPhone = MyPreferences.getInstance(context).getPhone();
        tvTip = (TextView) findViewById(R.id.tv_wallet_pay_tip);
        tvTip.setText("账户：" + userPhone);
        etCode = (EditText) findViewById(R.id.et_wallet_pay_code);

        btnGet = (Button) findViewById(R.id.btn_wallet_pay_code);
        btnGet.setOnClickListener(this);
        findViewById(R.id.iv_wallet_pay_close).setOnClickListener(this);
        findViewById(R.id.btn_view_wallet_pay_submit).setOnClickListener(this);

    }

    //获取验证码
    protected void getCode() {
    }


    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.btn_wallet_pay_code:
                // Delegates to the protected getCode hook, which a subclass can override.
                getCode();
                break;
            case R.id.iv_wallet_pay_close:
                dismiss();
                break;
            case R.id.btn_view_wallet_pay_submit:
                String code = etCode.getText().toString().trim();
                if (Utils.isEmpty(code)) {
                    Utils.showToast(context, "请输入手机验证码");
                    return;
                }
                // With no listener set, the code is discarded, but the dialog still closes.
                if (onWalletPaySubmitListener != null) {
                    onWalletPaySubmitListener.onWalletPaySubmit(code);
                }
                dismiss();
                break;
        }
    }

    public interface OnWalletPaySubmitListener {
        void onWalletPaySubmit(String code);
    }

}
