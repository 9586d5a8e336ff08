/*
 * The shadow superclasses follow the real class hierarchy (TabActivity under ActivityGroup under
 * Activity, and TabHost as a ViewGroup). Robolectric's behaviour for those parent classes
 * therefore still applies, while the empty subclasses add nothing of their own.
 */
package com.dalnodex.media;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows in place of Robolectric's fake TabHost, TabSpec, ActivityGroup and TabActivity, so
 * that Android's own tab code runs and creates each tab's activity.
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/** LocalActivityManager asks this with a system context that Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false treats every intent as an ordinary activity intent, so each tab's
			// activity is launched normally.
			return false;
		}
	}
}
