/*
 * Broadcast receiver that turns audio-becoming-noisy and media-button broadcasts into playback
 * calls on the application's NewsPlayManager. A noisy broadcast pauses playback. Media-button
 * events are handled only on key-down: stop and pause pause playback, headset hook and play/pause
 * toggle it, next and previous skip, and play starts playback only when it is stopped. Every
 * button case is ignored while NewsPlayNetworkManager.networkDialog is showing. The manager is
 * fetched lazily and cached in the receiver instance.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

public class MusicIntentReceiver extends BroadcastReceiver {
    
    private static final String TAG = MusicIntentReceiver.class.getSimpleName();
    /**
     * Cached on the first onReceive; it may still be null, so every use checks it.
     */
    private NewsPlayManager playManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "The intent is null");
        } else {
            Log.d(TAG, "onReceive(), intent action: " + intent.getAction());

            if (playManager == null) {
                playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            }

            // Actions other than audio-becoming-noisy and media-button are logged and otherwise
            // ignored.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (playManager != null) {
                    //headset is plugged out, so pause the play.
                    playManager.pauseNews();
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                // The key event travels as the EXTRA_KEY_EVENT extra of the media-button intent.
                final KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                onMediaButtonClick(keyEvent);
            }
        }
    }

    /**
     *
     * @param keyEvent
     */
    private void onMediaButtonClick(final KeyEvent keyEvent) {
        // One button press delivers a down and an up event, so handling only ACTION_DOWN stops a
        // toggle from firing twice.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            Log.e(TAG, "The keyEvent.getAction() != KeyEvent.ACTION_DOWN");
        } else {
            //handle key press on:
            // KEYCODE_MEDIA_STOP;
            // KEYCODE_MEDIA_PAUSE;
            // KEYCODE_HEADSETHOOK;
            // KEYCODE_MEDIA_PLAY_PAUSE;
            // KEYCODE_MEDIA_NEXT;
            // KEYCODE_MEDIA_PREVIOUS;
            // KEYCODE_MEDIA_PLAY;
            switch (keyEvent.getKeyCode()) {
                // Key codes not listed in this switch drop out without any action.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Returns before touching playback while the network dialog is on screen; the
                    // same guard opens every case below.
                    if ((NewsPlayNetworkManager.networkDialog != null) && NewsPlayNetworkManager.networkDialog.isShowing()) {
                        return;
                    }
                    Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE | KeyEvent.KEYCODE_MEDIA_STOP");
                    if (playManager != null) {
                        playManager.pauseNews();
                    }

                    break;
                // Headset hook acts like play/pause: it pauses when playing and plays otherwise.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if ((NewsPlayNetworkManager.networkDialog != null) && NewsPlayNetworkManager.networkDialog.isShowing()) {
                        return;
                    }
                    Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK | KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                    if (playManager != null) {
                        if (playManager.isPlaying()) {
                            playManager.pauseNews();
                        } else {
                            playManager.playNews();
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if ((NewsPlayNetworkManager.networkDialog != null) && NewsPlayNetworkManager.networkDialog.isShowing()) {
                        return;
                    }
                    Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT");
                    if (playManager != null) {
                        playManager.playNextNews(true);
                    }

                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if ((NewsPlayNetworkManager.networkDialog != null) && NewsPlayNetworkManager.networkDialog.isShowing()) {
                        return;
                    }
                    Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS");
                    if (playManager != null) {
                        playManager.playLastNews(true);
                    }

                    break;
                // Unlike the toggle cases, play never pauses; it only starts playback when nothing
                // is playing.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if ((NewsPlayNetworkManager.networkDialog != null) && NewsPlayNetworkManager.networkDialog.isShowing()) {
                        return;
                    }
                    Log.d(TAG, "keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY");
                    if (playManager != null) {
                        if (!playManager.isPlaying()) {
                            playManager.playNews();
                        }
                    }

                    break;
            }
        }
    }
}
