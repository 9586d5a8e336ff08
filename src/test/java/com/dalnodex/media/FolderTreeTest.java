/*
 * Turns on the tree_directory setting by clicking the first preference row, then drives the
 * library tab in folder mode. It checks the filtered and sorted listing, entering and leaving
 * folders with the back arrow and the back key, playing a file, and adding it to favourites twice.
 * Finally it switches the setting off again to get the flat media list back.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderTreeTest {

	private static void toggleTreeSetting() {
		((PreferenceActivity) TestSupport.tab(4)).getListView().performItemClick(null, 0, 0);
	}

	@Test
	public void settingSwitchesTheLibraryToTheFolderTree() throws Exception {
		// Mixes folders, hidden names, files that are not media and a name with no extension, to
		// check what the tree leaves out.
		for (String name : new String[]{"Alpha/inner.mp4", "beta/x.doc", ".secret/s.mp4", "zeta.mp4", "Song.mp3",
				"pic.jpg", "readme.txt", "noext", ".h.mp3"}) {
			TestSupport.file(name);
		}
		MainActivity main = TestSupport.startApp().get();
		toggleTreeSetting();
		Activity library = TestSupport.tab(0);
		ListView tree = (ListView) library.findViewById(R.id.file_list);
		View back = library.findViewById(R.id.iv_page_back);
		assertEquals(View.GONE, library.findViewById(R.id.media_list).getVisibility());
		// Hidden entries, files that are not media and noext are left out; folders come first,
		// then files in case-insensitive order (pic.jpg, Song.mp3, zeta.mp4), and beta is listed
		// even though it holds only a .doc file.
		assertEquals(Arrays.asList("Alpha", "beta", "pic.jpg", "Song.mp3", "zeta.mp4"), TestSupport.names(tree));
		assertEquals(View.GONE, back.getVisibility());

		TestSupport.tap(tree, 0);
		assertEquals(Arrays.asList("inner.mp4"), TestSupport.names(tree));
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// The listing refreshed by the back click is only seen after the main looper's queued
		// tasks have run.
		ShadowLooper.idleMainLooper();
		assertEquals("Alpha", TestSupport.names(tree).get(0));
		assertEquals(View.GONE, back.getVisibility());

		// The back key goes up one level without the leave prompt.
		TestSupport.tap(tree, 1);
		// beta shows as empty, because x.doc is not media.
		assertEquals(0, TestSupport.names(tree).size());
		int dialogs = ShadowDialog.getShownDialogs().size();
		TestSupport.pressBack(main);
		assertEquals(5, TestSupport.names(tree).size());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		TestSupport.tap(tree, 4);
		assertEquals(DefaultVideoViewActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		// Playing a file from the tree records a history row.
		assertEquals("zeta.mp4", new DBManager4History(main).query().get(0).get("name"));
		TestSupport.longPress(tree, 2);
		TestSupport.click(TestSupport.OK);
		TestSupport.longPress(tree, 2);
		// The second long press on the same file reports that it is already a favourite and adds
		// no row.
		assertEquals(main.getString(R.string.favroite_e), shadowOf(TestSupport.dialog()).getMessage().toString());
		assertEquals(1, new DBManager4Favorite(main).query().size());

		TestSupport.pressBack(main);
		assertEquals(main.getString(R.string.leave), shadowOf(TestSupport.dialog()).getTitle().toString());

		toggleTreeSetting();
		library = TestSupport.tab(0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.media_list).getVisibility());
		assertEquals(View.GONE, tree.getVisibility());
		assertTrue(TestSupport.names((ListView) library.findViewById(R.id.media_list)).contains("zeta.mp4"));
	}
}
