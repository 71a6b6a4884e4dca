/*
 * Plays a punishment music track each time the service is started, rotating through five raw
 * resources. The device volume is saved and raised to maximum for playback, then restored when the
 * track finishes or the service is destroyed. Track completion and task removal both tell the task
 * dialog controller that the music stopped.
 */
package com.yy.pomodoro.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.VolumeHelper;

public class MusicPlayService extends Service {

	MediaPlayer mediaPlayer;

	/**
	 * Static, so the rotation carries across service instances; each player creation advances it,
	 * and modulo 5 maps it to 0–4, e.g. 7 % 5 picks track 2.
	 */
	private static int trackIndex = 0;

	private static int getTrackResource(int index) {
		switch (index) {
		case 1:
			return R.raw.punish_music1;
		case 2:
			return R.raw.punish_music2;
		case 3:
			return R.raw.punish_music3;
		case 4:
			return R.raw.punish_music4;
		default:
			return R.raw.punish_music0;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		// onCreate also creates a player and advances the index, and onStartCommand then releases
		// it and plays the next track instead.
		mediaPlayer = MediaPlayer.create(MusicPlayService.this,
				getTrackResource(trackIndex++ % 5));
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Releasing the previous player first means a repeated start switches to a new track
		// instead of playing two at once.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(MusicPlayService.this,
				getTrackResource(trackIndex++ % 5));
		// The volume is restored by whichever of the completion listener or onDestroy runs while
		// the player still exists; both null the player, so the restore happens once per playback.
		VolumeHelper.saveAndMaxVolume(getApplicationContext());
		mediaPlayer.setVolume(1f, 1f);
		mediaPlayer.start();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						VolumeHelper
								.restoreVolume(getApplicationContext());
						mediaPlayer.release();
						mediaPlayer = null;
						AppModel.INSTANCE.getTaskDialogController().onPunishMusicStopped();
					}
				});
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			VolumeHelper.restoreVolume(getApplicationContext());
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Task removal reports the stop here; the player itself is released only on completion or
		// in onDestroy.
		AppModel.INSTANCE.getTaskDialogController().onPunishMusicStopped();
	}

}
