/*
 * A bottom-sheet dialog that shows the amount to pay and a choice of wallet, Alipay or WeChat,
 * then reports the choice through OnPaySubmitListener. The radio group keeps payType in step with
 * the checked button. On submit, payType is either passed on at once with an empty password, or,
 * for the wallet, sent through a WalletPayDialog that collects a password first. Every click
 * handled here ends by dismissing this dialog.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;

/*****
 *
 *
 *
 * 支付方式选择Dialog
 *
 *
 *
 */
public class PayAppointmentDialog extends Dialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private Context context;
    private double price;
    private double myMoney;
    private TextView tvPayAmount;                                               //支付金额
    /**
     * The default "2" is the same code the WeChat button sets, and it holds until the radio group
     * reports a change.
     */
    private String payType="2";                                                 //支付方式

    public PayAppointmentDialog(Context context,double price,double myMoney) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.price = price;
        this.myMoney = myMoney;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pay_appointment);
        findViewsInit();
    }

    private void findViewsInit() {

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);  //添加动画
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;     //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    //设置高度
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        ((RadioButton) findViewById(R.id.rb_view_pay_appointment_wallet)).setText("钱包（余额"+myMoney+"元）");

        tvPayAmount = ((TextView) findViewById(R.id.tv_pay_appointment_pay_amount));
        // Only the display is clamped. The ternary is promoted to double, so a negative price shows
        // "￥0.0" and 12 shows "￥12.0".
        tvPayAmount.setText("￥"+(price < 0 ? 0 : price));

        ((RadioGroup) findViewById(R.id.rg_pay_appointment)).setOnCheckedChangeListener(this);

        //初始化点击事件
        findViewById(R.id.btn_pay_appointment_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay_appointment_submit).setOnClickListener(this);

    }

    //创建接口对象
    public interface OnPaySubmitListener{
        void onPaySubmit(String payType, String pwd);
    }

    private OnPaySubmitListener onPaySubmitListener;
    public void setOnPaySubmitListener( OnPaySubmitListener onPaySubmitListener){
        this.onPaySubmitListener = onPaySubmitListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Codes are 0 for wallet, 1 for Alipay and 2 for WeChat. Any other id leaves payType
        // unchanged.
        switch (i){

            case R.id.rb_view_pay_appointment_wallet:                   //钱包
                payType = "0";
                break;

            case R.id.rb_view_pay_appointment_alipay:                   //支付宝
                payType = "1";
                break;

            case R.id.rb_view_pay_appointment_wechat:                   //微信
                payType = "2";
                break;

        }
    }

    /**
     * 显示钱包密码框
     *
     */
    private void showWalletPayDialog() {
        WalletPayDialog walletPayDialog = new WalletPayDialog(context);
        walletPayDialog.setOnWalletPaySubmitListener(new WalletPayDialog.OnWalletPaySubmitListener() {
            @Override
            public void onWalletPaySubmit(String pwd) {
                // payType is read when the password is submitted, not when the wallet dialog
                // opens.
                if (onPaySubmitListener!=null)
                    onPaySubmitListener.onPaySubmit(payType,pwd);
            }
        });
        walletPayDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only submit has its own case. Cancel falls through to dismiss, so the listener hears
        // nothing.
        switch (view.getId()){
            case R.id.btn_pay_appointment_submit:                      //提交

                // A wallet payment needs a password, so the listener call waits for
                // WalletPayDialog. Other methods are reported immediately with an empty password.
                if (payType.equals("0")){
                    showWalletPayDialog();
                }else{
                    if (onPaySubmitListener!=null)
                        onPaySubmitListener.onPaySubmit(payType,"");
                }
                break;
        }

        // Runs after every click. For a wallet payment, the password dialog is shown first and
        // this one is then closed beneath it.
        dismiss();
    }


}
