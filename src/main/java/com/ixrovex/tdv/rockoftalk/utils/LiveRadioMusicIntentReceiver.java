/*
 * Maps headset and media-button broadcasts onto the live radio MediaPlayer held by the application
 * object. Audio becoming noisy pauses playback, and the play/pause, pause, stop and play keys
 * change the player state. After each key-driven change the remote control client gets metadata
 * built from the app name plus the new play state and is registered again. When the application
 * has no live radio player, the broadcast is ignored.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;

/**
 * 
 * For lock screen - media button
 * 
 */
public class LiveRadioMusicIntentReceiver extends BroadcastReceiver {
	/**
	 * Reloaded from the application at the start of each onReceive, so it reflects the player at
	 * the time of the current broadcast.
	 */
	private MediaPlayer mMediaPlayer;
	private final static String TAG = LiveRadioMusicIntentReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Log.e(TAG, "The intent is null");
			return;
		}
		Log.d(TAG, "onReceive(), intent action: " + intent.getAction());

		mMediaPlayer = NewsPlayApplication.getInstance()
				.getLiveRadioMediaPlayer();

		if (mMediaPlayer == null) {
			Log.e(TAG, "The Live Radio Media Play is null, return this receiver");
			return;
		}

		// ACTION_AUDIO_BECOMING_NOISY arrives when output is about to move to the speaker, for
		// example when headphones are unplugged, so playback is paused; the remote control
		// metadata is not updated on this path.
		if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			try {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY) error !!!");
			}
		} else if (intent.getAction().equals(
				Intent.ACTION_MEDIA_BUTTON)) {
			// The media key event travels in the EXTRA_KEY_EVENT extra of the media button intent.
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			onMediaButtonClick(context, keyEvent);
		}
	}
	

	/**
	 * Acts only on key-down, so each press is handled once and its key-up is ignored.
	 */
	private void onMediaButtonClick(Context context, KeyEvent keyEvent) {
		if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			Log.e(TAG, "The keyEvent.getAction() != KeyEvent.ACTION_DOWN");
			return;
		}
		switch (keyEvent.getKeyCode()) {
		// Headset hook and play/pause toggle the player: a playing one is paused, otherwise it is
		// started, and the remote control is updated even when pause or start threw
		// IllegalStateException.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK | KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");

			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					try {
						mMediaPlayer.pause();
					} catch (IllegalStateException e) {
						Log.e(TAG, "keyEvent.getKeyCode()="
								+ keyEvent.getKeyCode() + " media play error!!");
					}
					LiveRadioRemoteControlClientManager.getInstance()
							.setMetadata(
									"Live "
											+ context.getResources().getString(
													R.string.app_name),
									RemoteControlClient.PLAYSTATE_PAUSED);
					LiveRadioRemoteControlClientManager.getInstance()
							.registerRemoteControl();
				} else {
					try {
						mMediaPlayer.start();
					} catch (IllegalStateException e) {
						Log.e(TAG, "keyEvent.getKeyCode()="
								+ keyEvent.getKeyCode() + " media play error!!");
					}
					LiveRadioRemoteControlClientManager.getInstance()
							.setMetadata(
									"Live "
											+ context.getResources().getString(
													R.string.app_name),
									RemoteControlClient.PLAYSTATE_PLAYING);
					LiveRadioRemoteControlClientManager.getInstance()
							.registerRemoteControl();
				}
			}
			break;
		// Stop only pauses the stream, so a later play resumes the same player; nothing happens
		// when it is not playing.
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE | KeyEvent.KEYCODE_MEDIA_STOP");

			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				try {
					mMediaPlayer.pause();
				} catch (IllegalStateException e) {
					Log.e(TAG, "keyEvent.getKeyCode()"
							+ keyEvent.getKeyCode()
							+ "  mediaplay pause error !!");
				}
				LiveRadioRemoteControlClientManager.getInstance().setMetadata(
						"Live "
								+ context.getResources().getString(
										R.string.app_name),
						RemoteControlClient.PLAYSTATE_PAUSED);
				LiveRadioRemoteControlClientManager.getInstance()
						.registerRemoteControl();
			}
			break;
		// Play starts the player only when it is not already playing; key codes matching no case
		// are ignored.
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY");

			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				try {
					mMediaPlayer.start();
				} catch (IllegalStateException e) {
					Log.e(TAG, "keyEvent.getKeyCode()="
							+ keyEvent.getKeyCode() + " media play error!!");
				}
				LiveRadioRemoteControlClientManager.getInstance().setMetadata(
						"Live "
								+ context.getResources().getString(
										R.string.app_name),
						RemoteControlClient.PLAYSTATE_PLAYING);
				LiveRadioRemoteControlClientManager.getInstance()
						.registerRemoteControl();
			}
			break;
		}
	}
}
