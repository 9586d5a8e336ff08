/*
 * Helpers for the app tests that launch the tab host, switch tabs, press list rows, dialog items
 * and popup entries, and read back what the screens show. Every action ends by idling the main
 * looper, so the handlers, dialogs and activity starts it queued have run before the caller
 * asserts. startApp must come first in each test, because the other helpers reach the app through
 * MainActivity's static tabHost and activity fields and through Robolectric's records of the
 * latest dialog, popup and started activity.
 */
package com.dalnodex.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.FileBrowserActivity;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.db.MediaFileManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.bean.StreamMedia;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Starts the app as its launcher would, and plays the user's part. */
public class TestSupport {

	/** Sets the statics a new process would have, then launches MainActivity. */
	public static ActivityController<MainActivity> startApp() throws Exception {
		// Static fields keep their values between tests run in the same JVM, so these are
		// reassigned before every launch.
		FileBrowserActivity.mKey = -1;
		FileBrowserActivity.mSelector = 3;
		FileBrowserActivity.mFile = 0;
		// MediaFileManager's private statics dbHelper and instance are set to null through
		// reflection, so nothing an earlier test stored in them is reused.
		for (String name : new String[]{"dbHelper", "instance"}) {
			Field f = MediaFileManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// AsyncTask work runs inline on the calling thread, so background loading has finished by
		// the time setup returns and the lists are filled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs whatever was posted to the main looper during setup before the controller is handed
		// back.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Chooses tab n and returns its activity. */
	public static Activity tab(int n) {
		// Idling after the switch lets the tab's activity start; each tab's activity is looked up
		// under its index written as a decimal string.
		MainActivity.tabHost.setCurrentTab(n);
		ShadowLooper.idleMainLooper();
		return ((MainActivity) MainActivity.activity).getLocalActivityManager().getActivity(String.valueOf(n));
	}

	public static File file(String relativePath) throws Exception {
		// Creates an empty file under external storage and any missing parent folders; an existing
		// file at that path is cut to zero bytes.
		File f = new File(Environment.getExternalStorageDirectory(), relativePath);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	public static void pressBack(Activity activity) {
		// Sends only a back key-down, then idles so whatever it triggers, such as a finish, has
		// run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	public static AlertDialog dialog() {
		// A null result means no dialog was shown; a dialog of another kind fails the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void click(int button) {
		// button is a DialogInterface button constant, such as OK below.
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void chooseItem(int which) {
		// Clicks a row of the latest dialog's list, passing the position as the row id as well.
		dialog().getListView().performItemClick(null, which, which);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Shorthand for the positive button, for passing to click.
	 */
	public static final int OK = DialogInterface.BUTTON_POSITIVE;

	/** Renders each row and returns the names the list shows, for lists of MediaFile, maps with "name" and StreamMedia. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A list without an adapter yields an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row's view is built before its item is read, so a row whose binding throws
			// fails the test.
			list.getAdapter().getView(i, null, list);
			Object item = list.getAdapter().getItem(i);
			// Items that are neither MediaFile nor StreamMedia must be maps with a non-null
			// "name"; anything else throws.
			names.add(item instanceof MediaFile ? ((MediaFile) item).name
					: item instanceof StreamMedia ? ((StreamMedia) item).name : ((Map<?, ?>) item).get("name").toString());
		}
		return names;
	}

	/** Opens the library's "more" popup and chooses entry n: images, music, videos, reload. */
	public static void choosePopupEntry(Activity library, int entry) {
		// Idles after the click, so whatever the entry starts has run.
		popupEntry(library, entry).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the library's "more" popup and returns entry n. */
	public static View popupEntry(Activity library, int entry) {
		library.findViewById(R.id.file_more).performClick();
		// The popup is found through Robolectric's record of the latest PopupWindow, so it must be
		// the one file_more has just shown; the entries are the children of the content view's
		// first child, in order.
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return ((ViewGroup) content.getChildAt(0)).getChildAt(entry);
	}

	/** Opens the video player on the intent, as the system would, and returns the URI it plays. */
	public static String playedUri(Intent intent) {
		// The player is built and set up on the intent, then the VideoView's shadow reports the
		// URI the player gave it.
		Activity player = Robolectric.buildActivity(DefaultVideoViewActivity.class, intent).setup().get();
		return shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageButton shows. */
	public static int icon(Activity activity, int id) {
		// The resource id the drawable was built from, so callers compare it with R.drawable ids.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static void tap(ListView list, int position) {
		// Passes no view and uses the position as the row id as well.
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	public static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with no row view; a list without such a listener
		// throws.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	public static Intent nextStarted() {
		// Each call takes the intent it returns out of Robolectric's queue, so the next call sees
		// the following one, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
