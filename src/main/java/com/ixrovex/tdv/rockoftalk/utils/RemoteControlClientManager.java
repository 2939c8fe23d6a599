/*
 * Keeps one shared manager that publishes the current item's title, author, artwork and play state
 * to the system remote control, and that sends media button events to MusicIntentReceiver. Callers
 * store data with setMetadata and then call registerRemoteControl, which builds a new
 * RemoteControlClient from the stored fields. unregisterRemoteControl reverses both registrations.
 * Artwork moves through two queues: art waiting to be shown, and displaced bitmaps waiting to be
 * recycled.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

import java.util.LinkedList;
import java.util.Queue;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class RemoteControlClientManager {

    private static final String TAG = RemoteControlClientManager.class.getSimpleName() ;
    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;
    /**
     * Static, so every instance shares it and it survives clear(); it is filled lazily from the
     * application on the first registration.
     */
    private static Context mContext;
    /**
     * Art queued by setMetadata; the head of this queue is the artwork that gets shown.
     */
    private Queue<Bitmap> mAlbumArts = new LinkedList<Bitmap>();
    /**
     * Displaced art held back before recycling; it is recycled in registerRemoteControl or in
     * clear().
     */
    private Queue<Bitmap> mNeedRecycled = new LinkedList<Bitmap>();
    private String mTitle;
    private String mAuthor;
    /**
     * Defaults to playing until setMetadata supplies a state.
     */
    private int mState = RemoteControlClient.PLAYSTATE_PLAYING;
    private static RemoteControlClientManager ourInstance;

    private RemoteControlClientManager() {
    }

    public synchronized static RemoteControlClientManager getInstance() {

        if (ourInstance == null) {
            ourInstance = new RemoteControlClientManager();
        }
        return ourInstance;
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh manager, then recycles every
     * bitmap still waiting; art in mAlbumArts is left as it is.
     */
    public void clear() {
        if (null != ourInstance) {
            ourInstance = null;
        }
        if (null == mNeedRecycled || mNeedRecycled.isEmpty()) {
            return;
        }
        Bitmap bm;
        while ((bm = mNeedRecycled.poll()) != null) {
            if (!bm.isRecycled())
                bm.recycle();
        }
    }

    /**
     * Art, title and author are stored before the state check, so an invalid state still leaves
     * them set and then throws; only PLAYSTATE_PLAYING and PLAYSTATE_PAUSED are accepted.
     */
    public void setMetadata(Bitmap albumArt, String title, String author, int playState) {

        mAlbumArts.offer(albumArt);
        mTitle = title;
        mAuthor = author;
        if (playState != RemoteControlClient.PLAYSTATE_PLAYING &&
                playState != RemoteControlClient.PLAYSTATE_PAUSED) {

            throw new IllegalArgumentException("argument type mismatch, "+
                    "The mState must be playing or paused");
        }
        mState = playState;
    }

    /**
     * Holds the artwork most recently moved out of the display queue.
     */
    private Bitmap d_bm = null;

    public void registerRemoteControl() {

        try {
            Log.d("XDO", "registerRemoteControl()");
            if (mContext == null) {
                mContext = NewsPlayApplication.getInstance().getApplicationContext();
            }
            if(mAudioManager == null){
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }
            // Media button broadcasts go to this component, both through the registration and
            // through the pending intent built below.
            ComponentName mReceiverCompont = new ComponentName(mContext, MusicIntentReceiver.class);
            mAudioManager.registerMediaButtonEventReceiver(mReceiverCompont);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mReceiverCompont);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0);

            // A new client is created on every call, wrapping the media-button pending intent.
            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

            // Keep only the latest album art; older ones are queued for recycling
            if (mAlbumArts.size() > 1) {
                // At most one item is dropped per call: with art [A, B] queued, A moves to the
                // recycle queue and B is shown.
                d_bm = mAlbumArts.poll();
                mNeedRecycled.offer(d_bm);
            }

            mRemoteControlClient.editMetadata(false)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mTitle)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mAuthor)
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mAlbumArts.peek())
                    .apply();

            mRemoteControlClient.setPlaybackState(mState);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

            // Recycles only when two or more bitmaps wait, so the one displaced in this call stays
            // alive; e.g. a recycle queue of [A, B] recycles A and keeps B.
            if (mNeedRecycled.size() > 1) {
                Bitmap bm = mNeedRecycled.poll();
                if (bm != null && !bm.isRecycled())
                    bm.recycle();
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here, and it is logged without its message.
            Log.e(TAG, "IllegalArgumentException");
        }
    }

    public void unregisterRemoteControl() {

        Log.d("XDO", "unregisterRemoteControl()");
        // mAudioManager stays null until registerRemoteControl runs, so this returns when nothing
        // was registered.
        if(mAudioManager==null || mContext == null)
            return;
        ComponentName mReceiverCompont = new ComponentName(mContext, MusicIntentReceiver.class);
        mAudioManager.unregisterMediaButtonEventReceiver(mReceiverCompont);

        if (mRemoteControlClient != null) {
            // Passing true clears the existing metadata, and that empty metadata is applied before
            // the client is unregistered.
            mRemoteControlClient.editMetadata(true).apply();
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        }
    }
  }
