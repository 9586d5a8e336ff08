/*
 * Drives a playback screen over the MediaPlayer that MusicService owns. onCreate reads the track
 * list and start index from the intent, then starts and binds the service. Once onServiceConnected
 * hands over the player, the chosen track plays, and a handler loop running once a second keeps
 * the seek bar, the times and the play icon in step. Button taps either act on the player directly
 * or move id around the list and play again. Every UI path checks player for null, because it
 * stays null until the service connects.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.R;
import com.dalnodex.media.service.MusicService;

import java.util.ArrayList;

/**
 * Plays the "musicList" extra from the index "id" through MusicService, which it starts (so the
 * music goes on after this screen) and binds to.
 */
public class MusicPlayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnection {
	private TextView tv_name;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private SeekBar sb_progress;
	private ImageButton ib_play;
	private ArrayList<MediaFile> musicList;
	/**
	 * Index into musicList of the current track; the wraparound in onClick keeps it within
	 * 0..size-1.
	 */
	private int id;
	private MusicService service;
	private MediaPlayer player;

	/**
	 * Message 1 refreshes the screen from the player once a second.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			show();
			// Posts itself again, so the loop runs from onServiceConnected until onDestroy removes
			// message 1.
			sendEmptyMessageDelayed(1, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		tv_name = (TextView) findViewById(R.id.music_name);
		tv_start_time = (TextView) findViewById(R.id.music_start_time);
		tv_end_time = (TextView) findViewById(R.id.music_end_time);
		sb_progress = (SeekBar) findViewById(R.id.music_seekBar);
		ib_play = (ImageButton) findViewById(R.id.music_play);
		sb_progress.setOnSeekBarChangeListener(this);
		ib_play.setOnClickListener(this);
		findViewById(R.id.music_lasted).setOnClickListener(this);
		findViewById(R.id.music_next).setOnClickListener(this);

		musicList = getIntent().getParcelableArrayListExtra("musicList");
		id = getIntent().getIntExtra("id", 0);
		Intent service = new Intent(this, MusicService.class);
		startService(service);
		// The startService call above keeps the service alive after onDestroy unbinds; if the
		// service were only bound, it would stop when this screen closes.
		bindService(service, this, BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((MusicService.MusicBinder) binder).getService();
		player = service.getPlayer();
		play();
		handler.sendEmptyMessage(1);
	}

	private void play() {
		service.play(musicList, id);
		tv_name.setText(musicList.get(id).name);
		show();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		player = null;
	}

	private void show() {
		if (player == null) return;
		sb_progress.setMax(player.getDuration());
		sb_progress.setProgress(player.getCurrentPosition());
		tv_start_time.setText(DefaultVideoViewActivity.format(player.getCurrentPosition()));
		tv_end_time.setText(DefaultVideoViewActivity.format(player.getDuration()));
		ib_play.setImageResource(player.isPlaying() ? R.drawable.btn_play_1 : R.drawable.btn_play_0);
	}

	@Override
	public void onClick(View v) {
		if (player == null) return;
		switch (v.getId()) {
		case R.id.music_play:
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.start();
			}
			show();
			return;
		case R.id.music_lasted:
			// Adding size - 1 before the modulo keeps the result non-negative: with 3 tracks and
			// id 0, (0 + 3 - 1) % 3 = 2, which is the last track.
			id = (id + musicList.size() - 1) % musicList.size();
			break;
		case R.id.music_next:
			// Wraps past the end: with 3 tracks, id 2 becomes (2 + 1) % 3 = 0.
			id = (id + 1) % musicList.size();
			break;
		}
		play();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && player != null) {
			// Only drags by the user seek; the handler's own setProgress calls arrive with
			// fromUser false and are ignored.
			player.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		// Removing message 1 ends the refresh loop; without it the handler would keep posting
		// itself after the screen is gone.
		handler.removeMessages(1);
		unbindService(this);
		super.onDestroy();
	}
}
