/*
 * Small static lookups: the running SDK level, the root of external storage, and drawable ids
 * found by name through reflection on the generated R.drawable class.
 */
package com.dalnodex.media.helper;

import android.os.Build;
import android.os.Environment;

import com.dalnodex.media.R;

public class SystemUtility {

	public static int getSDKVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The R.drawable id of the given name, e.g. "btn_play_0"; 0 when there is no such drawable.
	 */
	public static int getDrawableId(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
