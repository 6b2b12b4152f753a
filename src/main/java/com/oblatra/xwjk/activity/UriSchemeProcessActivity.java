/*
 * Relays a link launch to the app's own launch intent, copying the incoming flags, then finishes
 * in onResume. If the incoming intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, LinkedME is set to
 * immediate first; onNewIntent keeps getIntent current for that check.
 */
package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.microquation.linkedme.android.LinkedME;

public class UriSchemeProcessActivity extends Activity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取应用启动启动Intent

		Intent it = getPackageManager().getLaunchIntentForPackage(
				getPackageName()); // 跳转到启动Intent
		it.setFlags(getIntent().getFlags());
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否包含FLAG_ACTIVITY_BROUGHT_TO_FRONT标记
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			LinkedME.getInstance().setImmediate(true);
		}
		finish();
	}

	// 在应用在前台时，有新的Intent到来，则设置此Intent
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
}
