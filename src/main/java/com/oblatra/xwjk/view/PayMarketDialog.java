/*
 * Shows a bottom-anchored payment sheet with a price and a choice between two payment options, and
 * reports the user's decision through OnPaySubmitListener. The constructor fixes the price and
 * theme. onCreate inflates the layout, and findViewsInit wires the radio group and both buttons
 * back to this object. Radio changes overwrite payType, and a click on either button notifies the
 * listener, if one is set, before the dialog closes.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;

public class PayMarketDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView tvPayAmount;
    /**
     * Only "1" or "2" is ever assigned; if the radio group never fires a change, submit reports
     * this initial "2".
     */
    private String payType = "2";
    private OnPaySubmitListener onPaySubmitListener;
    private final Context context;
    private final double price;

    public interface OnPaySubmitListener {
        void onPaySubmit(String payType);

        void OnCancel();
    }

    public void setOnPaySubmitListener(OnPaySubmitListener onPaySubmitListener) {
        this.onPaySubmitListener = onPaySubmitListener;
    }

    public PayMarketDialog(Context context, double price) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.price = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pay_market);

        findViewsInit();
    }

    private void findViewsInit() {
        Window window = PayMarketDialog.this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Plain assignment replaces every existing window flag with only the dim flag rather than
        // adding it to them.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);


        tvPayAmount = (TextView) findViewById(R.id.tv_pay_market_pay_amount);
        // Negative prices display as zero, and the ternary promotes 0 to double, so -3 shows
        // "￥0.0" and 12 shows "￥12.0".
        tvPayAmount.setText("￥" + (price < 0 ? 0 : price));
        ((RadioGroup) findViewById(R.id.rg_pay_market)).setOnCheckedChangeListener(this);
        findViewById(R.id.btn_pay_market_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay_market_submit).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves payType as it was.
        switch (checkedId) {
            case R.id.rb_view_pay_market_alipay:
                payType = "1";
                break;
            case R.id.rb_view_pay_market_wechat:
                payType = "2";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_market_cancel:
                if (onPaySubmitListener != null)
                    onPaySubmitListener.OnCancel();
                break;
            case R.id.btn_pay_market_submit:
                if (onPaySubmitListener != null)
                    onPaySubmitListener.onPaySubmit(payType);
                break;
        }
        // Runs after both branches, so cancel and submit both close the sheet, and so would a
        // click on any other view registered here.
        PayMarketDialog.this.dismiss();
    }
}
