/*
 * Bottom-sheet dialog for paying a reward: it adds one radio button per entry of the list passed
 * in, lets the user switch between those fixed amounts and a typed amount, and lets the user pick
 * a payment method. Three string fields carry the choice. amountCheckStr follows the checked
 * reward button, payType follows the payment group, and amountStr is set only when submit is
 * pressed. Submit passes payType, a password and amountStr to OnPaySubmitListener. When the wallet
 * code "0" is selected, it first asks for a password through WalletPayDialog.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.AmountInfoResponse.RewardList;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class PayVideoDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private double myMoney;
	private HorizontalScrollView horizontalScrollView;
	private EditText etAmount;
	private LinearLayout layoutAmount;
	private TextView tvCheck;
	private List<RewardList> list;
	/**
	 * Starts as "2", the code the payment group's listener gives rb_view_pay_video_wechat, and
	 * keeps it until that group reports a change.
	 */
	private String payType = "2";
	private String amountStr = "0";
	/**
	 * Value of the checked reward button, kept current by the reward group's listener.
	 */
	private String amountCheckStr = "0";
	
	private OnPaySubmitListener onPaySubmitListener;
	public void setOnPaySubmitListener(OnPaySubmitListener onPaySubmitListener){
		this.onPaySubmitListener = onPaySubmitListener;
	}
	
	/**
	 * The list needs at least one entry: findViewsInit reads list.get(0) unconditionally, which
	 * throws IndexOutOfBoundsException on an empty list.
	 */
	public PayVideoDialog(Context context,double myMoney,List<RewardList> list) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.myMoney = myMoney;
		this.list = list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pay_video);
		findViewsInit();
	}

	private void findViewsInit(){
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view_pay_video);
		etAmount = (EditText) findViewById(R.id.et_pay_video_amount);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_view_pay_video);
		// All reward buttons share this one params object: 80 dp wide with a 10 dp gap on the
		// right.
		RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(Utils.dp2px(context, 80),LayoutParams.WRAP_CONTENT);
		rbParams.rightMargin = Utils.dp2px(context, 10);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.view_pay_video_rb, null);
			rb.setLayoutParams(rbParams);
			RewardList reward = list.get(i);
			// The view id is the list index, so checkedId in the listener maps straight back to
			// the entry; e.g. checking the third button gives id 2 and list.get(2).value.
			rb.setId(i);
			rb.setText(reward.name);
			rb.setChecked(i == 0);
			rg.addView(rb);
		}
		// Seeded from the first entry because that button was checked above, before the listener
		// existed, so no change event reports it.
		amountCheckStr = list.get(0).value;
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				amountCheckStr = list.get(checkedId).value;
			}
		});
		
		RadioGroup rg1 = (RadioGroup) findViewById(R.id.rg_view_pay_video_way);
		rg1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the three known buttons leave payType unchanged.
				switch (checkedId) {
				case R.id.rb_view_pay_video_wechat:
					payType = "2";
					break;
				case R.id.rb_view_pay_video_alipay:
					payType = "1";
					break;
				case R.id.rb_view_pay_video_wallet:
					payType = "0";
					break;
				default:
					break;
				}
			}
		});
		RadioButton rbWallet = (RadioButton) findViewById(R.id.rb_view_pay_video_wallet);
		// The balance passed to the constructor appears only in this label; it is never compared
		// with the amount.
		rbWallet.setText("钱包（余额"+myMoney+"元）");
		
		layoutAmount = (LinearLayout) findViewById(R.id.layout_view_pay_video_amount);
		tvCheck = (TextView) findViewById(R.id.tv_view_pay_video_check);
		tvCheck.setOnClickListener(this);
		findViewById(R.id.btn_view_pay_video_submit).setOnClickListener(this);
		
	}

	private void showWalletPayDialog(){
		WalletPayDialog ad = new WalletPayDialog(context);
		ad.setOnWalletPaySubmitListener(new WalletPayDialog.OnWalletPaySubmitListener() {
			@Override
			public void onWalletPaySubmit(String password) {
				if(onPaySubmitListener != null) {
					onPaySubmitListener.onPaySubmit(payType,password,amountStr);
				}
			}
		});
		ad.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_pay_video_check:
			// The scroll view's visibility is the only record of the mode: visible means fixed
			// amounts, gone means the typed field.
			if(horizontalScrollView.getVisibility() == View.VISIBLE){
				layoutAmount.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
				tvCheck.setText("固定金额");
			}else{
				layoutAmount.setVisibility(View.GONE);
				horizontalScrollView.setVisibility(View.VISIBLE);
				tvCheck.setText("其他金额");
			}
			break;
		case R.id.btn_view_pay_video_submit:
			// Typed mode: blank input shows a toast and returns without calling the listener;
			// other text is passed on unparsed.
			if(horizontalScrollView.getVisibility() == View.GONE){
				amountStr = etAmount.getText().toString().trim();
				if(Utils.isEmpty(amountStr)) {
					Utils.showToast(context, "请输入打赏金额");
					return;
				}
			}else{
				amountStr = amountCheckStr;
			}
			// Other codes call the listener directly with an empty password; this dialog is not
			// dismissed here.
			if(payType.equals("0")){
				showWalletPayDialog();
			}else {
				if(onPaySubmitListener != null) {
					onPaySubmitListener.onPaySubmit(payType,"",amountStr);
				}
			}
			break;
		}
	}
	
	public interface OnPaySubmitListener{
		public void onPaySubmit(String payType,String password,String amount);
	}	

}
