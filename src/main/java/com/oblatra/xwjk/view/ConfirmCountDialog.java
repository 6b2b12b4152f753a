/*
 * Shows a centered, full-width dialog that counts down three seconds and then logs the user out of
 * the Hyphenate chat client, clears stored preferences, stops JPush and restarts the app. A Timer
 * thread ticks each second but posts every tick to the host activity's UI thread, which decrements
 * the shared seconds field and updates the label. Tapping the label stops the timer and logs out
 * at once.
 */
package com.oblatra.xwjk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoHelper;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.RestartAPPTool;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.Timer;
import java.util.TimerTask;

public class ConfirmCountDialog extends Dialog {
	private final Context context;
	private TextView tvCount;
	/**
	 * Seconds left: the first tick shows 2, the second shows 1, and the third reaches 0 and logs
	 * out.
	 */
	private int sec = 3;
	private Timer timer;

	public ConfirmCountDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_confirm_count);
		findViewsInit();
	}

	private void findViewsInit() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Assigning rather than OR-ing replaces any existing window flags with only the dim flag.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		tvCount = (TextView) findViewById(R.id.tv_confirm_count);
		tvCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops further ticks so the countdown does not start its own logout after the
				// tap.
				timer.cancel();
				logoutHX();
			}
		});
		// The countdown begins as soon as the dialog is created.
		timerCount();
	}

	private void logoutHX() {
		EMClient.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				DemoHelper.getInstance().logoutSuccess();
				PreferenceManager.getInstance().removeCurrentUserInfo();
				MyPreferences.getInstance(context).clear();
				MyPreferences.getInstance(context).setShowUpdate(false);
				Const.lastIndex = 0;
				JPushInterface.stopPush(context);
				RestartAPPTool.restartAPP(context);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// On failure the local data is still cleared and the app restarted, but the
				// helper's logout handling and the stored user info removal are skipped.
				MyPreferences.getInstance(context).clear();
				Const.lastIndex = 0;
				JPushInterface.stopPush(context);
				RestartAPPTool.restartAPP(context);
			}
		});
	}

	private void timerCount() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The context must be a BaseActivity or BaseFragmentActivity; any other type makes
				// the cast throw on the timer thread.
				Activity baseActivity;
				if (context instanceof  BaseActivity){
					baseActivity = (BaseActivity) context;
				} else {
					baseActivity = (BaseFragmentActivity) context;
				}
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, so sec and tvCount are changed only there.
						sec--;
						if (sec==0){
							logoutHX();
							timer.cancel();
							ConfirmCountDialog.this.cancel();
						} else {
							// The seconds value is shown with a leading zero, e.g. sec 2 shows as
							// "(02)".
							tvCount.setText("立即重启(0" + sec + ")");
						}
					}
				});
			}
		};
		// First tick after 1000 ms, then every 1000 ms.
		timer.schedule(task,1000,1000);
	}

}
