/*
 * Keeps one MediaPlayer for the whole life of the service: it is created in onCreate, reused for
 * every track by play, and released in onDestroy. Bound clients reach the service through
 * MusicBinder and control this same player object through getPlayer.
 */
package com.dalnodex.media.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalnodex.bean.MediaFile;

import java.io.IOException;
import java.util.List;

/**
 * Owns the MediaPlayer. MusicPlayActivity binds to it and hands it the track to play; stopping
 * the service stops the music.
 */
public class MusicService extends Service {
	private static final String TAG = "MusicService";
	private MediaPlayer player;

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicBinder();
	}

	/**
	 * Plays the track at index id of the list from its start.
	 */
	public void play(List<MediaFile> musicList, int id) {
		try {
			// reset puts the player back to idle, which setDataSource requires once a track has
			// already been loaded.
			player.reset();
			player.setDataSource(musicList.get(id).path);
			// prepare is synchronous, so start can follow at once; a path that cannot be read ends
			// in the IOException log, and nothing plays.
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot play " + musicList.get(id).path, e);
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}
}
