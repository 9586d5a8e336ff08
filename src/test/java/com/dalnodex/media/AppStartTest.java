/*
 * Starts the whole app under Robolectric and checks the tab host: five tabs, the first one
 * selected, and each tab hosting the expected activity class. It then presses back, expects the
 * leave dialog, chooses its neutral button, and checks that the main activity finishes and that
 * MusicService is stopped as part of leaving.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;

import com.dalnodex.media.activity.DisplaySettingActivity;
import com.dalnodex.media.activity.FavoriteActivity;
import com.dalnodex.media.activity.FileBrowserActivity;
import com.dalnodex.media.activity.HistoryActivity;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.activity.MediaStreamActivity;
import com.dalnodex.media.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The app's start: five tabs, each creating its own activity, and the leave prompt. */
	@Test
	public void startsWithFiveTabsAndLeavesThroughThePrompt() throws Exception {
		MainActivity main = TestSupport.startApp().get();
		assertEquals(5, MainActivity.tabwidget.getTabCount());
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		Class<?>[] screens = {FileBrowserActivity.class, FavoriteActivity.class, HistoryActivity.class,
				MediaStreamActivity.class, DisplaySettingActivity.class};
		// Each index i must host screens[i]; the order of the array is the tab order.
		for (int i = 4; i >= 0; i--) {
			assertEquals(screens[i], TestSupport.tab(i).getClass());
		}

		TestSupport.pressBack(main);
		assertEquals(main.getString(R.string.leave), shadowOf(TestSupport.dialog()).getTitle().toString());
		TestSupport.click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// Leaving stops MusicService even though no song was played in this run.
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
