/*
 * Drives the stream tab end to end: the bundled list of three streams, playing one, adding streams
 * through the StreamInfo form with its address and name checks, editing, deleting, favouring and
 * refusing playback when offline. Each step acts through TestSupport by tapping, long-pressing and
 * choosing dialog items, then reads the rows back through the adapter. After a form save the test
 * pauses and resumes the app before reading the list, while a delete is checked at once. The
 * second test builds the form alone to check that a blank name is refused.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.activity.StreamInfo;
import com.dalnodex.media.db.DBManager4Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

	/** Fills the form that the given intent opens, and presses OK. */
	private static StreamInfo fillForm(Intent intent, String name, String address) {
		// setup() runs create, start and resume, so the form's fields exist before they are read
		// or filled.
		StreamInfo form = Robolectric.buildActivity(StreamInfo.class, intent).setup().get();
		// A new-stream intent carries no "name" extra, so the title must start empty; an edit
		// intent must show the stored name already filled in.
		assertEquals(intent.getStringExtra("name") == null ? "" : intent.getStringExtra("name"),
				((EditText) form.findViewById(R.id.stream_title)).getText().toString());
		((EditText) form.findViewById(R.id.stream_title)).setText(name);
		((EditText) form.findViewById(R.id.stream_url)).setText(address);
		// The form is returned whether or not it accepted the input, so callers use isFinishing to
		// tell the two apart.
		form.findViewById(R.id.btn_ok).performClick();
		return form;
	}

	@Test
	public void bundledListPlaysAndStreamsAreAddedEditedDeletedAndFavoured() throws Exception {
		ActivityController<MainActivity> app = TestSupport.startApp();
		// Tab 3 is the one whose activity holds lv_media_url and the Add button.
		Activity streams = TestSupport.tab(3);
		ListView list = (ListView) streams.findViewById(R.id.lv_media_url);
		assertEquals(Arrays.asList("Example News", "Example Music", "Example Camera"), TestSupport.names(list));

		// Position 2 is "Example Camera", so its rtsp address must reach the player both as the
		// intent data and as the URI the VideoView is given.
		TestSupport.tap(list, 2);
		Intent intent = TestSupport.nextStarted();
		assertEquals(DefaultVideoViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("rtsp://example.com/camera", intent.getDataString());
		assertEquals("rtsp://example.com/camera", TestSupport.playedUri(intent));
		assertTrue(intent.getBooleanExtra("fromStream", false));

		streams.findViewById(R.id.btn_add).performClick();
		// An ftp address fails the format check, so a warning toast shows and the form stays open;
		// the same form is then reused with an http address.
		StreamInfo form = fillForm(TestSupport.nextStarted(), "Mine", "ftp://example.com/a");
		assertEquals(streams.getString(R.string.warning_format), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.stream_url)).setText("http://example.com/mine");
		form.findViewById(R.id.btn_ok).performClick();
		assertTrue(form.isFinishing());
		streams.findViewById(R.id.btn_add).performClick();
		fillForm(TestSupport.nextStarted(), "Other", "rtsp://example.com/other");
		// New rows follow the bundled three in the order they were added.
		app.pause().resume();
		assertEquals(Arrays.asList("Example News", "Example Music", "Example Camera", "Mine", "Other"), TestSupport.names(list));

		// In the long-press menu, item 2 edits, item 1 deletes and item 0 adds to favourites, as
		// the steps below show.
		TestSupport.longPress(list, 3);
		TestSupport.chooseItem(2);
		Intent edit = TestSupport.nextStarted();
		// The edit intent carries the stored address under "path", and fillForm checks the stored
		// name against the filled-in title.
		assertEquals("http://example.com/mine", edit.getStringExtra("path"));
		form = fillForm(edit, "Mine edited", "http://example.com/mine2");
		assertTrue(form.isFinishing());
		app.pause().resume();
		assertEquals("Mine edited", TestSupport.names(list).get(3));

		// Deleting row 0 shifts the rest up, so "Mine edited" moves to 2 and "Other" to 3.
		TestSupport.longPress(list, 0);
		TestSupport.chooseItem(1);
		assertEquals(Arrays.asList("Example Music", "Example Camera", "Mine edited", "Other"), TestSupport.names(list));

		TestSupport.longPress(list, 3);
		TestSupport.chooseItem(0);
		// Favouring row 3 stores only "Other" in the favourites table.
		assertEquals(Arrays.asList("Other"), new DBManager4Favorite(streams).queryName());
		TestSupport.longPress(list, 3);
		TestSupport.chooseItem(0);
		// Favouring the same row again adds no duplicate; a dialog with the favroite_e message
		// shows instead.
		assertEquals(streams.getString(R.string.favroite_e), shadowOf(TestSupport.dialog()).getMessage().toString());
		ListView favourites = (ListView) TestSupport.tab(1).findViewById(R.id.lv_favorite);
		assertEquals(Arrays.asList("Other"), TestSupport.names(favourites));

		ConnectivityManager cm = (ConnectivityManager) streams.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a row must show neterror and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Tab 3 is brought to the front again because the previous step switched to tab 1.
		TestSupport.tab(3);
		TestSupport.tap(list, 0);
		assertEquals(streams.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		// The queue of started activities is empty here, so nothing was launched by the tap.
		assertEquals(null, TestSupport.nextStarted());
	}

	@Test
	public void formRefusesAnEmptyName() {
		// Built without an intent, so the form opens as it does for a new stream.
		StreamInfo form = Robolectric.buildActivity(StreamInfo.class).setup().get();
		((EditText) form.findViewById(R.id.stream_title)).setText("   ");
		((EditText) form.findViewById(R.id.stream_url)).setText("http://example.com/a");
		form.findViewById(R.id.btn_ok).performClick();
		// A title of only spaces counts as empty: the warning_name toast shows and the form stays
		// open.
		assertEquals(form.getString(R.string.warning_name), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
