/*
 * Tests the video player: the TV entry activity handing a VIEW request on to
 * DefaultVideoViewActivity, the player's controls and timers, and its error handling. The main
 * test hands a prepared MediaPlayer of known length to the VideoView's prepared listener. It then
 * drives the seek buttons, the touch-toggled control bar, play and pause, a seek-bar drag,
 * aspect-ratio cycling, completion and back, reading results from text views, button icons and the
 * VideoView's shadow. Time advances only when the test idles the main looper, so position labels
 * change just where the test lets scheduled work run.
 */
package com.dalnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.PlayerActivity;
import com.dalnodex.media.activity.TvPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * The intent data and the MediaPlayer data source both use this string, so the URI the shadow
	 * records can be compared with it directly.
	 */
	private static final String CLIP = "file:///sdcard/Movies/clip.mp4";

	private static DefaultVideoViewActivity open(Class<? extends DefaultVideoViewActivity> player) {
		// setup() takes the player through create, start and resume, so it has set the VideoView's
		// URI before the caller checks it.
		return Robolectric.buildActivity(player, new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP))).setup().get();
	}

	/** The prepared MediaPlayer the device would hand to the player, here Robolectric's stand-in. */
	private static MediaPlayer prepared(int duration) throws Exception {
		// Registering media info for this data source lets prepare() succeed; the second argument
		// is the preparation delay, zero here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(duration, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(CLIP);
		mp.prepare();
		return mp;
	}

	@Test
	public void viewRequestPlaysWithControls() throws Exception {
		// TvPlayerActivity only passes the request on: it starts DefaultVideoViewActivity with the
		// same data and finishes itself.
		TvPlayerActivity tv = Robolectric.buildActivity(TvPlayerActivity.class,
				new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse(CLIP), "video/*")).setup().get();
		Intent forwarded = TestSupport.nextStarted();
		assertEquals(DefaultVideoViewActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(CLIP, forwarded.getDataString());
		assertTrue(tv.isFinishing());

		// The forwarded intent is delivered to the player; the controller is kept so the player
		// can be destroyed at the end.
		ActivityController<DefaultVideoViewActivity> controller = Robolectric.buildActivity(DefaultVideoViewActivity.class, forwarded).setup();
		DefaultVideoViewActivity player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.vv_player);
		assertEquals(CLIP, shadowOf(video).getVideoURIString());
		// Playback starts on create, before any prepared callback arrives.
		assertTrue(video.isPlaying());
		// 3725000 ms is 3725 s, that is 62 minutes and 5 seconds; the label has no hours field and
		// shows minutes past 59, hence "62:05".
		shadowOf(video).getOnPreparedListener().onPrepared(prepared(3725000));
		assertEquals("62:05", TestSupport.text(player, R.id.tv_duration));
		assertEquals("00:00", TestSupport.text(player, R.id.tv_position));

		// One forward press moves 5000 ms; the label only changes once the looper has run its
		// scheduled refresh, which one second of idle time covers.
		player.findViewById(R.id.ib_seek_forward).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:05", TestSupport.text(player, R.id.tv_position));
		assertEquals(5000, ((SeekBar) player.findViewById(R.id.sb_progress)).getProgress());
		// A backward seek from 5000 ms ends at 0.
		player.findViewById(R.id.ib_seek_back).performClick();
		assertEquals(0, video.getCurrentPosition());

		View bar = player.findViewById(R.id.ll_control_bar);
		// Each touch toggles the bar, which starts visible: the first hides it as INVISIBLE, the
		// second shows it again.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());

		// The icon follows the state: btn_play_0 while paused, btn_play_1 while playing.
		player.findViewById(R.id.ib_play).performClick();
		assertEquals(false, video.isPlaying());
		assertEquals(R.drawable.btn_play_0, TestSupport.icon(player, R.id.ib_play));
		player.findViewById(R.id.ib_play).performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.btn_play_1, TestSupport.icon(player, R.id.ib_play));

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.sb_progress);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Starting a drag pauses playback; stopping seeks to the last user-made progress, here
		// 60000 ms, and resumes.
		drag.onStartTrackingTouch(seekBar);
		assertEquals(false, video.isPlaying());
		drag.onProgressChanged(seekBar, 60000, true);
		drag.onStopTrackingTouch(seekBar);
		assertEquals(60000, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		// Six presses step through ratios 1 to 5 and then wrap back to 0, so the array order is
		// the order the modes cycle in.
		int[] sizes = {R.drawable.btn_aspect_ratio_1, R.drawable.btn_aspect_ratio_2, R.drawable.btn_aspect_ratio_3,
				R.drawable.btn_aspect_ratio_4, R.drawable.btn_aspect_ratio_5, R.drawable.btn_aspect_ratio_0};
		for (int size : sizes) {
			player.findViewById(R.id.ib_switch_aspect_ratio).performClick();
			assertEquals(size, TestSupport.icon(player, R.id.ib_switch_aspect_ratio));
		}

		// Completion rewinds to 0 and shows the play icon again.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(0, video.getCurrentPosition());
		assertEquals(R.drawable.btn_play_0, TestSupport.icon(player, R.id.ib_play));

		TestSupport.pressBack(player);
		assertTrue(player.isFinishing());
		// Once the player is gone, its position poller is gone too.
		controller.pause().stop().destroy();
		// Idling first runs anything still queued, so a next scheduled time would remain only if
		// some task kept rescheduling itself.
		ShadowLooper.idleMainLooper();
		assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
	}

	/** Error code 1 reads as unsupported, any other as a bad path; either closes the player. */
	@Test
	public void errorsTellTheirCauseAndClose() {
		// PlayerActivity is built the same way as the base player and also hands the intent's URI
		// to the VideoView.
		DefaultVideoViewActivity player = open(PlayerActivity.class);
		assertEquals(CLIP, shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString());
		// MEDIA_ERROR_UNKNOWN is 1, the unsupported case; the player handles a null MediaPlayer
		// argument here.
		player.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(player.getString(R.string.unsupport), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		player = open(DefaultVideoViewActivity.class);
		// MEDIA_ERROR_SERVER_DIED is 100, so it gets the bad-path message.
		player.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals(player.getString(R.string.invalid_path), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
