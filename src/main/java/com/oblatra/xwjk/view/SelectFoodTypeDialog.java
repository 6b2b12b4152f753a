/*
 * Bottom-sheet picker for a check-in type. Each of five text options reports a display label and a
 * number from 1 to 5 to OnSelectListener, and the dialog closes after the tap. The close icon
 * reports nothing and only dismisses. Nothing is kept between shows; each tap is a one-shot
 * callback.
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

public class SelectFoodTypeDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private OnSelectListener onSelectListener;

	public void setOnSelectFoodTypeListener(
			OnSelectListener onSelectFoodTypeListener) {
		this.onSelectListener = onSelectFoodTypeListener;
	}

	public SelectFoodTypeDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_food_type_dialog);
		findViewsInit();
	}

	private void findViewsInit() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		setCanceledOnTouchOutside(true);
		// Back press may also close the sheet; like an outside touch, it reaches neither onClick
		// nor the listener.
		setCancelable(true);
		// Full width, content height, background dimmed to half, anchored at the bottom with the
		// shared animation style.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		findViewById(R.id.tv_food_type_dialog_zao).setOnClickListener(this);
		findViewById(R.id.tv_food_type_dialog_wu).setOnClickListener(this);
		findViewById(R.id.tv_food_type_dialog_wan).setOnClickListener(this);
		findViewById(R.id.tv_food_type_dialog_jia).setOnClickListener(this);
		findViewById(R.id.tv_food_type_dialog_sport).setOnClickListener(this);
		findViewById(R.id.iv_food_type_dialog_cancel)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The numbers follow the order of the views in findViewsInit, not the case order: zao 1,
		// wu 2, wan 3, jia 4, sport 5.
		case R.id.tv_food_type_dialog_jia:
			if (onSelectListener != null) {
				onSelectListener.onSelectDone("加餐打卡", 4);
			}
			break;
		case R.id.tv_food_type_dialog_sport:
			if (onSelectListener != null) {
				onSelectListener.onSelectDone("运动打卡", 5);
			}
			break;
		case R.id.tv_food_type_dialog_wan:
			if (onSelectListener != null) {
				onSelectListener.onSelectDone("晚餐打卡", 3);
			}
			break;
		case R.id.tv_food_type_dialog_wu:
			if (onSelectListener != null) {
				onSelectListener.onSelectDone("午餐打卡", 2);
			}
			break;
		case R.id.tv_food_type_dialog_zao:
			if (onSelectListener != null) {
				onSelectListener.onSelectDone("早餐打卡", 1);
			}
			break;
		}
		// Also reached for the cancel icon, which matches no case, so the dialog closes without a
		// callback.
		dismiss();
	}

	public interface OnSelectListener {
		public void onSelectDone(String typeStr, int type);
	}

}
