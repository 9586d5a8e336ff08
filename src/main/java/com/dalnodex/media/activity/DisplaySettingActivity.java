/*
 * Builds the settings screen from R.xml.user_preference in onCreate; the framework's
 * PreferenceActivity saves each change itself, so this class keeps no state and has no listeners
 * of its own.
 */
package com.dalnodex.media.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalnodex.media.R;

/**
 * The settings tab. Its check box "tree_directory" is stored in the default shared preferences,
 * where FileBrowserActivity reads it.
 */
@SuppressWarnings("deprecation")
public class DisplaySettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.user_preference);
	}
}
