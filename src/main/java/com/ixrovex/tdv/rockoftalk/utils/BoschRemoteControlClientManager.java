/*
 * Registers the app through AudioManager as the receiver of media button events and as a remote
 * control client. One lazily created instance keeps the application context, the AudioManager and
 * the current RemoteControlClient. registerRemoteControl fills the first two on first use and
 * builds a new client on each call. The client's PendingIntent targets MusicIntentReceiver with
 * ACTION_MEDIA_BUTTON, so transport key presses are delivered there.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BoschRemoteControlClientManager {

    private static final String TAG = BoschRemoteControlClientManager.class.getSimpleName();

    private static BoschRemoteControlClientManager ourInstance = null;
    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized BoschRemoteControlClientManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new BoschRemoteControlClientManager();
        }
        return ourInstance;
    }

    /**
     * Static and taken from the application instance rather than from a caller, so it never holds
     * an activity context.
     */
    private static Context mContext = null;
    private AudioManager mAudioManager = null;
    private RemoteControlClient mRemoteControlClient = null;

    private BoschRemoteControlClientManager() {
        super();
    }

    public void registerRemoteControl() {

        Log.d(TAG, "registerRemoteControl()");

        if (mContext == null) {
            mContext = NewsPlayApplication.getInstance().getApplicationContext();
        }

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        ComponentName eventReceiver = new ComponentName(mContext, MusicIntentReceiver.class);

        mAudioManager.registerMediaButtonEventReceiver(eventReceiver);

        // build the PendingIntent for the remote control client
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(eventReceiver);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        // create the RemoteControlClient with our newly created PendingIntent
        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

        // Notify the system of our remote client.
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);

        // Set our capabilities
        int flags = 0;
        // The flags are OR-ed into one bit mask; these six tell the system which transport keys
        // the client handles.
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY;
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_STOP;
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
        flags |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
        mRemoteControlClient.setTransportControlFlags(flags);
    }
}
