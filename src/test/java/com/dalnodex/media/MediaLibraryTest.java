/*
 * Covers the library tab end to end, plus two unit checks. The long test writes files under
 * external storage and starts the app. It then follows the scanned lists through a rotation, a
 * second start that reads from the database, and a manual rescan, then plays each kind, adds a
 * favourite, and checks the popup's touch handling and the exit menu item. The other tests show
 * that a failed batch insert rolls back and that a file's kind follows its extension.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.activity.MusicPlayActivity;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;
import com.dalnodex.media.db.MediaFileManager;
import com.dalnodex.media.helper.VnetPlayerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

	/**
	 * The scan order is not fixed, so lists are compared after sorting.
	 */
	private static List<String> sorted(ListView list) {
		List<String> names = TestSupport.names(list);
		Collections.sort(names);
		return names;
	}

	@Test
	public void scansShowsEachKindPlaysAndAddsFavourites() throws Exception {
		TestSupport.file("Movies/a.mp4");
		TestSupport.file("Music/b.mp3");
		TestSupport.file("Music/c.OGG");
		File image = TestSupport.file("Pictures/d.png");
		TestSupport.file("notes.txt");
		// Only a.mp4 is a visible video; .hidden.mp4 and notes.txt must never appear.
		TestSupport.file("Movies/.hidden.mp4");

		ActivityController<MainActivity> app = TestSupport.startApp();
		assertEquals(Arrays.asList("a.mp4"), sorted((ListView) TestSupport.tab(0).findViewById(R.id.media_list)));
		// A rotation makes the screen anew; it shows the list again, on itself.
		app.recreate();
		Activity library = TestSupport.tab(0);
		ListView list = (ListView) library.findViewById(R.id.media_list);
		assertEquals(Arrays.asList("a.mp4"), sorted(list));
		// After recreate, the adapter must be built on the new library activity, not on the
		// destroyed one.
		assertSame(library, ((ArrayAdapter<?>) list.getAdapter()).getContext());
		// Popup entry 1 shows audio, where case in the extension is ignored (c.OGG), and entry 0
		// shows images.
		TestSupport.choosePopupEntry(library, 1);
		assertEquals(Arrays.asList("b.mp3", "c.OGG"), sorted(list));
		TestSupport.choosePopupEntry(library, 0);
		assertEquals(Arrays.asList("d.png"), sorted(list));

		// A second start reads the lists from the database; reload scans again.
		TestSupport.file("Movies/e.mkv");
		TestSupport.startApp();
		library = TestSupport.tab(0);
		list = (ListView) library.findViewById(R.id.media_list);
		assertEquals(Arrays.asList("a.mp4"), sorted(list));
		// The rows shown stay as they are until the scan's result is bound.
		TestSupport.popupEntry(library, 3).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Running the main looper delivers the scan result, after which e.mkv is listed.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("a.mp4", "e.mkv"), sorted(list));

		// The position is looked up by name, because the list order is not fixed.
		int video = TestSupport.names(list).indexOf("a.mp4");
		TestSupport.tap(list, video);
		Intent intent = TestSupport.nextStarted();
		assertEquals(DefaultVideoViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("Movies/a.mp4"));
		assertEquals(intent.getDataString(), TestSupport.playedUri(intent));

		TestSupport.choosePopupEntry(library, 1);
		TestSupport.tap(list, 1);
		intent = TestSupport.nextStarted();
		assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
		// The music player gets the full audio list and the tapped index, here 1 of 2.
		assertEquals(1, intent.getIntExtra("id", -1));
		ArrayList<MediaFile> tracks = intent.getParcelableArrayListExtra("musicList");
		assertEquals(TestSupport.names(list), Arrays.asList(tracks.get(0).name, tracks.get(1).name));

		TestSupport.choosePopupEntry(library, 0);
		TestSupport.tap(list, 0);
		intent = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/*", intent.getType());
		assertEquals(Uri.fromFile(image), intent.getData());
		// Each play adds one history row: the video, the song and the image.
		assertEquals(3, new DBManager4History(library).query().size());

		TestSupport.longPress(list, 0);
		TestSupport.click(TestSupport.OK);
		assertEquals(Arrays.asList("d.png"), new DBManager4Favorite(library).queryName());
		TestSupport.longPress(list, 0);
		// Long-pressing an item that is already a favourite shows favroite_e instead of adding a
		// second row.
		assertEquals(library.getString(R.string.favroite_e), shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.click(TestSupport.OK);
		assertEquals(1, new DBManager4Favorite(library).query().size());

		// A touch on the screen closes the popup, and the more button opens it again.
		library.findViewById(R.id.file_more).performClick();
		library.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(shadowOf(library.getApplication()).getLatestPopupWindow().isShowing());
		library.findViewById(R.id.file_more).performClick();
		assertTrue(shadowOf(library.getApplication()).getLatestPopupWindow().isShowing());

		// Menu item 1 exits by killing the app's own process.
		shadowOf(library).clickMenuItem(1);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A row that cannot be saved undoes the whole batch and leaves the database open to the next. */
	@Test
	public void aFailedSaveLeavesTheDatabaseUsable() {
		MediaFileManager files = MediaFileManager.getInstance(RuntimeEnvironment.getApplication());
		MediaFile good = new MediaFile();
		good.name = "a.mp4";
		good.path = "/sdcard/a.mp4";
		good.type = 2;
		try {
			// The bare MediaFile makes the batch throw IllegalArgumentException; isEmpty
			// afterwards shows that good was not kept either.
			files.batchInsertFiles(new ArrayList<MediaFile>(Arrays.asList(good, new MediaFile())));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(files.isEmpty());
		// The next batch, on the same instance, is saved normally.
		files.batchInsertFiles(new ArrayList<MediaFile>(Arrays.asList(good)));
		assertFalse(files.isEmpty());
	}

	@Test
	public void mediaKindsGoByExtension() {
		assertTrue(VnetPlayerUtils.isVideo(new File("x/clip.MKV")));
		assertTrue(VnetPlayerUtils.isAudio(new File("song.m4a")));
		assertTrue(VnetPlayerUtils.isImage(new File("a.b.jpg")));
		assertFalse(VnetPlayerUtils.isVideo(new File("song.mp3")));
		// A bare name with no dot is not audio, even if it reads like an extension.
		assertFalse(VnetPlayerUtils.isAudio(new File("mp3")));
		// An extension must match a whole list entry: "jp" is not "jpg", and "photo." has an empty
		// extension.
		assertFalse(VnetPlayerUtils.isImage(new File("photo.jp")));
		assertFalse(VnetPlayerUtils.isImage(new File("photo.")));
	}
}
