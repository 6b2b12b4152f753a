/*
 * Centered dialog listing report reasons. A tap on any of its five options passes that option's
 * code string to the registered listener and then closes the dialog. The cancel option reports "0"
 * and the others "1" to "4". With no listener set, a tap only closes the dialog.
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

import com.oblatra.xwjk.R;

public class ReportDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	
	private OnCancelListener onCancelListener;
	/**
	 * Takes this class's own OnCancelListener type, so it is an overload beside Dialog's
	 * setOnCancelListener and registers nothing for back presses or outside touches.
	 */
	public void setOnCancelListener(OnCancelListener onCancelListener){
		this.onCancelListener = onCancelListener;
	}
	
	public ReportDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_report_dialog);
		findViewsInit();
	}

	private void findViewsInit(){
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Closing by outside touch or back press skips onClick, so no code is reported.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		findViewById(R.id.tv_report_sale).setOnClickListener(this);
		findViewById(R.id.tv_report_fuck).setOnClickListener(this);
		findViewById(R.id.tv_report_law).setOnClickListener(this);
		findViewById(R.id.tv_report_blue).setOnClickListener(this);
		findViewById(R.id.tv_report_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_report_blue:
			if(onCancelListener != null){
				onCancelListener.onCancelDone("1");
			}
			break;
		case R.id.tv_report_cancel:
			if(onCancelListener != null){
				onCancelListener.onCancelDone("0");
			}
			break;
		case R.id.tv_report_fuck:
			if(onCancelListener != null){
				onCancelListener.onCancelDone("3");
			}
			break;
		case R.id.tv_report_law:
			if(onCancelListener != null){
				onCancelListener.onCancelDone("4");
			}
			break;
		case R.id.tv_report_sale:
			if(onCancelListener != null){
				onCancelListener.onCancelDone("2");
			}
			break;
		}
		// Runs for every click routed here, whether or not a listener is set, so a choice always
		// closes the dialog.
		dismiss();
	}

	public interface OnCancelListener {
		public void onCancelDone(String cancelType);
	}
}
