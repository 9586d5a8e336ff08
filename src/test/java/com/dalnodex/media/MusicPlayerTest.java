/*
 * Runs MusicPlayActivity against a real MusicService instance under Robolectric. Three songs get
 * fake lengths, the service is created by hand, and its binder is registered so that bindService
 * connects to it. The test plays the second song in the list, checks the screen's refresh, steps
 * next and previous around the list, pauses and resumes, and seeks. Finally it leaves the app to
 * see the service stopped and the player released.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.activity.MainActivity;
import com.dalnodex.media.activity.MusicPlayActivity;
import com.dalnodex.media.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	@Test
	public void tappedSongPlaysMovesThroughTheListAndStopsWithTheApp() throws Exception {
		int seconds = 61;
		for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
			File song = TestSupport.file("Music/" + name);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(seconds++ * 1000, 0));
		}
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
		// Registers the service's own binder, so the activity's onServiceConnected receives a
		// MusicBinder and controls this service's player.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.get().onBind(null));

		MainActivity main = TestSupport.startApp().get();
		Activity library = TestSupport.tab(0);
		TestSupport.choosePopupEntry(library, 1);
		ListView list = (ListView) library.findViewById(R.id.media_list);
		// Tapping index 1 opens the music player with id 1.
		TestSupport.tap(list, 1);
		Intent intent = TestSupport.nextStarted();
		ArrayList<MediaFile> tracks = intent.getParcelableArrayListExtra("musicList");

		MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
		// Lets the pending service connection and the first refresh run.
		ShadowLooper.idleMainLooper();
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		MediaPlayer mp = service.get().getPlayer();
		assertTrue(mp.isPlaying());
		assertEquals(tracks.get(1).name, TestSupport.text(player, R.id.music_name));
		assertEquals(DataSource.toDataSource(tracks.get(1).path), shadowOf(mp).getDataSource());
		// After 3.5 s of looper time, the once-a-second refresh shows 3 whole seconds played,
		// "00:03".
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals("00:03", TestSupport.text(player, R.id.music_start_time));
		assertEquals(mp.getDuration(), ((SeekBar) player.findViewById(R.id.music_seekBar)).getMax());
		// The lengths are 61 to 63 s, so the end time is "01:" plus the seconds past one minute; a
		// 62000 ms track gives 62 - 60 = 2, "01:02".
		assertEquals(String.format("01:%02d", mp.getDuration() / 1000 - 60), TestSupport.text(player, R.id.music_end_time));

		player.findViewById(R.id.music_next).performClick();
		assertEquals(tracks.get(2).name, TestSupport.text(player, R.id.music_name));
		assertEquals(DataSource.toDataSource(tracks.get(2).path), shadowOf(mp).getDataSource());
		player.findViewById(R.id.music_next).performClick();
		// Next from the last index wraps to 0; previous then wraps back to 2.
		assertEquals(tracks.get(0).name, TestSupport.text(player, R.id.music_name));
		player.findViewById(R.id.music_lasted).performClick();
		assertEquals(tracks.get(2).name, TestSupport.text(player, R.id.music_name));
		assertTrue(mp.isPlaying());

		player.findViewById(R.id.music_play).performClick();
		assertFalse(mp.isPlaying());
		// When paused, show() picks btn_play_0 because isPlaying is false.
		assertEquals(R.drawable.btn_play_0, TestSupport.icon(player, R.id.music_play));
		player.findViewById(R.id.music_play).performClick();
		assertTrue(mp.isPlaying());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.music_seekBar);
		// Calls the listener with fromUser true, the only case in which the activity seeks.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, mp.getCurrentPosition());

		TestSupport.pressBack(main);
		TestSupport.click(DialogInterface.BUTTON_NEUTRAL);
		// Leaving the app stops the service; destroying it by hand then lets onDestroy release the
		// player, which leaves it in END.
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}
}
