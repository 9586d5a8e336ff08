/*
 * Exercises the favourites table both through the favourites tab and directly. The first test
 * stores four rows of different types, checks that each tap opens the right player, then deletes
 * the rows one by one. The second test works on DBManager4Favorite and DBManager4History alone, to
 * show that their tables are separate and how empty and deleted rows read back.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.MusicPlayActivity;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@Test
	public void listsPlaysAndDeletesFavourites() throws Exception {
		DBManager4Favorite db = new DBManager4Favorite(RuntimeEnvironment.getApplication());
		// Types 2, 3 and 4 lead, in the taps below, to the video player, the music player and an
		// image viewer.
		db.insert("clip.mp4", "/sdcard/clip.mp4", 2);
		db.insert("song.mp3", "/sdcard/song.mp3", 3);
		db.insert("pic.png", "/sdcard/pic.png", 4);
		db.insert("Live", "rtsp://example.com/live", 2);
		db.close();
		TestSupport.startApp();
		Activity favourites = TestSupport.tab(1);
		ListView list = (ListView) favourites.findViewById(R.id.lv_favorite);
		assertEquals(Arrays.asList("clip.mp4", "song.mp3", "pic.png", "Live"), TestSupport.names(list));

		TestSupport.tap(list, 0);
		Intent intent = TestSupport.nextStarted();
		assertEquals(DefaultVideoViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), intent.getData());
		assertEquals(intent.getDataString(), TestSupport.playedUri(intent));
		assertFalse(intent.getBooleanExtra("fromStream", false));
		TestSupport.tap(list, 1);
		intent = TestSupport.nextStarted();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<MediaFile> tracks = intent.getParcelableArrayListExtra("musicList");
		assertEquals("/sdcard/song.mp3", tracks.get(intent.getIntExtra("id", -1)).path);
		// A favourite song is sent as a one-track list, so next and previous in the player stay on
		// it: (0 + 1) % 1 = 0.
		assertEquals(1, tracks.size());
		TestSupport.tap(list, 2);
		assertEquals("image/*", TestSupport.nextStarted().getType());
		TestSupport.tap(list, 3);
		intent = TestSupport.nextStarted();
		assertEquals("rtsp://example.com/live", intent.getDataString());
		// A path that is not a file is treated as a stream: the intent's data is the address
		// itself, and fromStream is true.
		assertTrue(intent.getBooleanExtra("fromStream", false));

		// Each pass deletes the top row through its confirm dialog; left is the count expected
		// afterwards, ending at 0 with the empty-list label shown.
		for (int left = 3; left >= 0; left--) {
			TestSupport.longPress(list, 0);
			TestSupport.click(TestSupport.OK);
			assertEquals(left, list.getAdapter().getCount());
		}
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_no_result).getVisibility());
	}

	/** Favourites and history keep their own rows; delete goes by path; no rows reads as null. */
	@Test
	public void tablesAnswerNullWhenEmptyAndDeleteByPath() {
		DBManager4Favorite favourites = new DBManager4Favorite(RuntimeEnvironment.getApplication());
		DBManager4History history = new DBManager4History(RuntimeEnvironment.getApplication());
		assertNull(favourites.query());
		assertNull(favourites.queryName());
		assertNull(history.query());
		history.insert("a.mp4", "/a.mp4", 2);
		// Inserting the same row twice is allowed; deleting by path then removes both copies,
		// leaving only b.mp3.
		history.insert("a.mp4", "/a.mp4", 2);
		history.insert("b.mp3", "/b.mp3", 3);
		favourites.insert("a.mp4", "/a.mp4", 2);
		history.delete("/a.mp4");
		List<Map<String, String>> rows = history.query();
		assertEquals(1, rows.size());
		assertEquals("3", rows.get(0).get("type"));
		// The date must have the yyyy-MM-dd HH:mm:ss shape that insert writes.
		assertTrue(rows.get(0).get("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("a.mp4"), favourites.queryName());
		history.deleteAll();
		assertNull(history.query());
		// deleteAll cleared only history; the favourite row is still there.
		assertEquals(1, favourites.query().size());
	}
}
