/*
 * Keeps one shared instance that publishes a title and a play/pause state to an Android
 * RemoteControlClient, and routes hardware media-button broadcasts to
 * LiveRadioMusicIntentReceiver. setMetadata only stores values, and registerRemoteControl reads
 * them when it builds the client, so metadata must be set before registering to be shown. The
 * context and AudioManager are fetched lazily on the first registration. Because
 * unregisterRemoteControl needs both of them, it does nothing until registerRemoteControl has run
 * once.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LiveRadioRemoteControlClientManager {
    
    private static final String TAG = LiveRadioRemoteControlClientManager.class.getSimpleName();
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls cannot
     * build two instances.
     */
    private static LiveRadioRemoteControlClientManager ourInstance;


    /**
     * Static and filled with the application context on the first registration, not with an
     * activity context.
     */
    private static Context mContext;

    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;

    /**
     * Written into the client's metadata only when registerRemoteControl runs, and null until
     * setMetadata is called.
     */
    private String mTitle;

    /**
     * Defaults to playing, so registering before any setMetadata call reports a playing state.
     */
    private int mState = RemoteControlClient.PLAYSTATE_PLAYING;

    private LiveRadioRemoteControlClientManager() {
    }

    public static synchronized LiveRadioRemoteControlClientManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new LiveRadioRemoteControlClientManager();
        }
        return ourInstance;
    }

    /**
     * 
     * @param title
     * @param state
     */
    public void setMetadata(String title, int state) {
        mTitle = title;
        // The title is assigned before this check, so a rejected state still updates the title and
        // keeps the previous mState.
        if (!(state == RemoteControlClient.PLAYSTATE_PLAYING
                || state == RemoteControlClient.PLAYSTATE_PAUSED)) {
            throw new IllegalArgumentException("argument type mismatch, The mState must be playing or paused");
        }
        mState = state;
    }

    public void registerRemoteControl() {
        Log.d(TAG, "registerRemoteControl()");

        if (mContext == null) {
            mContext = NewsPlayApplication.getInstance().getApplicationContext();
        }

        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // The same component is rebuilt in unregisterRemoteControl so the unregister call matches
        // this registration.
        ComponentName eventReceiver = new ComponentName(
                mContext, LiveRadioMusicIntentReceiver.class);
        
        mAudioManager.registerMediaButtonEventReceiver(eventReceiver);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(eventReceiver);

        PendingIntent p_i = PendingIntent.getBroadcast(
                mContext, 0, mediaButtonIntent, 0);

        // Each call builds a new client and overwrites the field, so unregisterRemoteControl acts
        // only on the most recent one.
        mRemoteControlClient = new RemoteControlClient(p_i);
        mRemoteControlClient.editMetadata(false)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mTitle)
                .apply();

        // The playback state is set before the client is handed to the AudioManager.
        mRemoteControlClient.setPlaybackState(mState);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);

        // Only play, play/pause, pause and stop are advertised; next and previous are not in the
        // flags.
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP;

        mRemoteControlClient.setTransportControlFlags(flags);
    }

    public void unregisterRemoteControl() {
        Log.d(TAG, "unregisterRemoteControl()");

        // Both fields are set only by registerRemoteControl, so calling this first is a no-op.
        if (mAudioManager != null && mContext != null) {
            ComponentName eventReceiver = new ComponentName(
                    mContext, LiveRadioMusicIntentReceiver.class);
            mAudioManager.unregisterMediaButtonEventReceiver(eventReceiver);

            if (mRemoteControlClient != null) {
                // Passing true to editMetadata starts from empty metadata, so applying it clears
                // the published title before the client is unregistered.
                mRemoteControlClient.editMetadata(true).apply();

                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            }
        }
    }
}
