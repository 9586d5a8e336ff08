/*
 * Forwards the intent it was started with, keeping its data and extras, to a video player chosen
 * by SDK level: DefaultVideoViewActivity from API 14 up, PlayerActivity below. It forces the VIEW
 * action, then finishes so it leaves no screen of its own.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalnodex.media.helper.SystemUtility;

public class TvPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		final ProgressDialog progress = new ProgressDialog(TvPlayerActivity.this);

		progress.show();
		String className;
		if (SystemUtility.getSDKVersionCode() >= 14) {
			className = DefaultVideoViewActivity.class.getName();
		} else {
			className = PlayerActivity.class.getName();
		}
		intent.setAction("android.intent.action.VIEW");
		intent.setClassName(TvPlayerActivity.this, className);
		startActivity(intent);
		progress.dismiss();
		finish();
	}

}
