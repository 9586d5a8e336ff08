/*
 * Plays a video and then a song from the library, so the history tab has two rows. It then checks
 * the rows' names and dates, replaying a song from history, and the long-press choices: add to
 * favourites, delete one row, and a third choice that empties the list.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.activity.MusicPlayActivity;
import com.dalnodex.media.db.DBManager4Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void playedFilesAreReplayedFavouredAndDeleted() throws Exception {
		TestSupport.file("a.mp4");
		TestSupport.file("b.mp3");
		TestSupport.startApp();
		ListView media = (ListView) TestSupport.tab(0).findViewById(R.id.media_list);
		TestSupport.tap(media, 0);
		// Switches the library to its audio list, so the next tap plays b.mp3.
		TestSupport.choosePopupEntry(TestSupport.tab(0), 1);
		TestSupport.tap(media, 0);

		Activity history = TestSupport.tab(2);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// Rows appear in the order the files were played.
		assertEquals(Arrays.asList("a.mp4", "b.mp3"), TestSupport.names(list));
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.history_item_date)).getText().toString().matches("\\d{4}-.*"));

		// Drains the intents started earlier, so nextStarted below returns the one started by the
		// history tap.
		while (TestSupport.nextStarted() != null) { }
		TestSupport.tap(list, 1);
		Intent intent = TestSupport.nextStarted();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<MediaFile> tracks = intent.getParcelableArrayListExtra("musicList");
		// Replaying from history sends a list with the tapped song first.
		assertEquals("b.mp3", tracks.get(0).name);

		TestSupport.longPress(list, 1);
		TestSupport.chooseItem(0);
		assertEquals(Arrays.asList("b.mp3"), new DBManager4Favorite(history).queryName());
		TestSupport.longPress(list, 1);
		TestSupport.chooseItem(0);
		// A second add of the same path is refused with the favroite_e message and adds no row.
		assertEquals(history.getString(R.string.favroite_e), shadowOf(TestSupport.dialog()).getMessage().toString());
		assertEquals(1, new DBManager4Favorite(history).query().size());

		TestSupport.longPress(list, 0);
		TestSupport.chooseItem(1);
		assertEquals(Arrays.asList("b.mp3"), TestSupport.names(list));
		TestSupport.longPress(list, 0);
		TestSupport.chooseItem(2);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_result).getVisibility());
	}
}
