/*
 * Bottom payment sheet that shows a price minus an optional deduction paid with points, lets the
 * user pick a payment channel and reports the choice to a listener. Point amounts are in units of
 * one hundredth of the displayed currency, so they are divided by 100 for display and multiplied
 * back by 100 when reported. Views are found and wired in onCreate, so amounts appear only once
 * the dialog is shown. A payType of "0" routes submission through a WalletPayDialog that collects
 * a password; other types submit at once with an empty password.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;

/**
 * 选择支付方式的对话框
 */
public class PayLessonDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private OnPaySubmitListener onPaySubmitListener;
    private final double price;
    private final double myMoney;
    private final double myPoint;
    private final double point;
    /**
     * Deduction in currency units: the smaller of point and myPoint, divided by 100, while the
     * checkbox is checked, otherwise 0.
     */
    private double dikou;
    private TextView tvPoint;
    private TextView tvPayAmount;
    /**
     * "1" for the Alipay button, "2" for the WeChat button; the default "2" matches WeChat until
     * the radio group reports a change.
     */
    private String payType = "2";
    private final Context context;

    public PayLessonDialog(Context context, double price, double point, double myMoney, double myPoint) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.price = price;
        this.point = point;
        this.myMoney = myMoney;
        this.myPoint = myPoint;
    }

    public void setOnPaySubmitListener(OnPaySubmitListener onPaySubmitListener) {
        this.onPaySubmitListener = onPaySubmitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pay_lesson);

        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        CheckBox cb_pay_lesson_point = (CheckBox) findViewById(R.id.cb_pay_lesson_point);
        // Example: point 500 shows as 5.0 in the label.
        String s = "使用健康豆抵扣（可抵扣" + (point / 100) + "元）";
        cb_pay_lesson_point.setText(s);
        tvPoint = (TextView) findViewById(R.id.tv_pay_lesson_point);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_lesson_pay_amount);
        // dikou is still 0 here, so the full price shows until the checkbox listener recomputes
        // it.
        double pay = price - dikou;
        tvPayAmount.setText("￥" + (pay < 0 ? 0.00 : pay));

        cb_pay_lesson_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tvPoint.setVisibility(View.VISIBLE);
                    // Example: point 500, myPoint 300 gives dikou 3.0; with price 10.0 the amount
                    // shows ￥7.0, and a negative result is shown as 0.0.
                    if (myPoint >= point) {
                        dikou = point / 100;
                    } else dikou = myPoint / 100;
                } else {
                    tvPoint.setVisibility(View.INVISIBLE);
                    dikou = 0.00;
                }
                tvPoint.setText("（健康豆已抵扣" + dikou + "元）");
                double pay = price - dikou;

                tvPayAmount.setText("￥" + (pay < 0 ? 0.00 : pay));
            }
        });
        // Called after the listener is registered, so checking the box when the user has points
        // runs the deduction calculation at once.
        cb_pay_lesson_point.setChecked(myPoint > 0);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_pay_lesson);
        radioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_pay_lesson_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay_lesson_submit).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb_view_pay_lesson_alipay: {
                payType = "1";
            }
            break;
            case R.id.rb_view_pay_lesson_wechat: {
                payType = "2";
            }
            break;
        }
    }

    private void showWalletPayDialog() {
        WalletPayDialog walletPayDialog = new WalletPayDialog(context);
        walletPayDialog.setOnWalletPaySubmitListener(new WalletPayDialog.OnWalletPaySubmitListener() {
            @Override
            public void onWalletPaySubmit(String password) {
                if (onPaySubmitListener != null) {
                    // Converts the deduction back to points; rounding absorbs double error, so 3.0
                    // becomes "300" even if the product is slightly under 300.
                    onPaySubmitListener.onPaySubmit(payType, password, String.valueOf(Math.round(dikou * 100)));
                }
            }
        });
        walletPayDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay_lesson_submit) {
            if (payType.equals("0")) {
                showWalletPayDialog();
            } else {
                if (onPaySubmitListener != null) {
                    onPaySubmitListener.onPaySubmit(payType, "",  String.valueOf(Math.round(dikou * 100)));
                }
            }
        }
        // Runs for every click handled here, cancel and submit alike; on the wallet path this
        // dialog closes while the password dialog stays open, and its callback still reads the
        // payType and dikou of this instance.
        dismiss();
    }

    public interface OnPaySubmitListener {
        void onPaySubmit(String payType, String password,String point_used);
    }
}
