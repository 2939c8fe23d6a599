/*
 * Shared single instance that requests and abandons music-stream audio focus with one listener,
 * and reacts to focus changes by ducking, pausing or resuming the NewsPlayManager player. The
 * listener records the last kind of focus loss in audio_value, and in isPreStop whether it paused
 * playback itself. A later gain then restores volume after a duck, or resumes after a transient
 * loss, but does not restart after a permanent loss. All of this is skipped while isXappAdPlaying
 * is true. Every gain also re-registers RemoteControlClientManager.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

public class MusicPlayerFocusHelper {
    private static final String TAG = MusicPlayerFocusHelper.class.getSimpleName();

    /**
     * Created eagerly when the class loads.
     */
    private static MusicPlayerFocusHelper ourInstance = new MusicPlayerFocusHelper();

    public static MusicPlayerFocusHelper getInstance() {
        return ourInstance;
    }

    /**
     * Taken from the first non-null context passed to requestAudioFocus or abandonAudioFocus, then
     * reused; later contexts are ignored.
     */
    private AudioManager mAudioManager;

    private Context mContext;

    /**
     * audio focus change listener
     * 音频焦点变化监听
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            new AudioFocusChangeHelper(this);

    private MusicPlayerFocusHelper() {
    }

    /**
     * request audio focus, then return if the audio focus request was successful
     * 申请音频焦点，返回获取音频焦点是否成功
     * @param context
     * @return
     */
    public boolean requestAudioFocus(Context context) {
        Log.d(TAG, "requestAudioFocus");

        if (mAudioManager == null) {
            if (context != null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }
        // The same listener object is passed here and to abandonAudioFocus so the system can match
        // the abandon to this request.
        int audioFocus = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // True only for AUDIOFOCUS_REQUEST_GRANTED; any other result counts as failure.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioFocus;
    }

    public void abandonAudioFocus(Context context) {
        Log.d(TAG, "abandonAudioFocus");
        
        if (mAudioManager == null) {
            if (context != null) {
                mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            }
        }

        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }

    class AudioFocusChangeHelper implements AudioManager.OnAudioFocusChangeListener {
        private MusicPlayerFocusHelper mMusicPlayerFocusHelper;
        /**
         * Last recorded loss: 0 means none pending, otherwise LOSS_TRANSIENT_CAN_DUCK,
         * LOSS_TRANSIENT or LOSS, which a later gain uses to decide how to recover.
         */
        private int audio_value = 0;
        /**
         * Set when this listener paused playback on a transient loss; it allows the matching gain
         * to resume, and is cleared on resume.
         */
        private boolean isPreStop = false;
        public AudioFocusChangeHelper(MusicPlayerFocusHelper musicPlayerFocusHelper) {
            mMusicPlayerFocusHelper = musicPlayerFocusHelper;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // When MainActivity is on top, a transient loss does not pause playback.
            boolean isTop = DeviceHelper.isTopActivity(NewsPlayApplication.getInstance(), MainActivity.class);
            // Apart from gain, this switch only logs. The playback reactions follow after it,
            // using the same focusChange.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    //应用焦点丢失
                    Log.d(TAG, "AUDIOFOCUS_LOSS");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //暂时失去AudioFocus，但是可以继续播放，不过要在降低音量。
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                // Remote control is re-registered on every gain, even while an ad is playing.
                case AudioManager.AUDIOFOCUS_GAIN:
                    //你已经得到了audio focus。
                    Log.d(TAG, "AUDIOFOCUS_GAIN");
                    // 应用重新获得焦点
                    RemoteControlClientManager.getInstance().registerRemoteControl();
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    //你暂时已经得到了audio focus。
                    Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                   // 应用临时获得焦点
                   Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                   break;
                case AudioManager.AUDIOFOCUS_NONE:
                    // 什么都没有
                    Log.d(TAG, "AUDIOFOCUS_NONE");
                    break;
            }
            Log.d(TAG, "is top: " + isTop);
            Log.d(TAG,"audio_value: "+audio_value);
            Log.d(TAG, "onAudioFocusChange(), focusChange: " + focusChange);

            NewsPlayManager playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		    // While an ad plays, none of the state below changes, so audio_value and isPreStop
		    // keep their earlier values.
		    if(NewsPlayApplication.getInstance().getNewsPlayManager().isXappAdPlaying()) {
	                Log.i(TAG, "xapp as is  playing ,don't start player");
            } else {
		    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
		        // 应用暂时失去焦点，可以把音量变小一些
		        audio_value = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
		        // A duck lowers the volume and records the duck so a later gain can restore it.
		        playManager.getNewsPlayer().duckVolume(true);
		    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN
		            && audio_value == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
		        // 应用重新获得焦点，音量复原
		        playManager.getNewsPlayer().duckVolume(false);
		        // Reset to 0 so the check below and later gains do not treat this gain as ending a
		        // transient or permanent loss.
		        audio_value = 0;
		    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
		        if (audio_value == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
		            // The volume is restored first because a duck that turns into a transient loss
		            // is handled by pausing instead.
		            playManager.getNewsPlayer().duckVolume(false);
		        }
		        // 应用暂时失去焦点，暂停音频播放
		        audio_value = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
		       // Pauses only if playing and MainActivity is not on top. Otherwise audio_value is
		       // still LOSS_TRANSIENT but isPreStop is left unchanged.
		       if(playManager != null && playManager.isPlaying() && !isTop ){
				   Log.i(TAG,"call pause News");
				   Log.i(TAG,"isPreStop="+isPreStop);
				   playManager.pauseNews();
				   isPreStop = true;
				   return;
			   }
		    }
            // Example: a transient loss while playing in the background pauses playback and sets
            // isPreStop to true. The next gain then clears audio_value and resumes, unless
            // playback is already running or a native phone call is in progress.
            if(focusChange == AudioManager.AUDIOFOCUS_GAIN && audio_value == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                  audio_value = 0;
				   if( playManager != null && !playManager.isPlaying() && isPreStop && !playManager.isNativePhoneGoing()){
					playManager.playNews();
                                        isPreStop = false;
                    Log.i(TAG,"isPreStop="+isPreStop);
                    return;
				   }
            }
            // A permanent loss undoes any duck, records LOSS and pauses, but leaves isPreStop
            // alone, so a later gain never resumes playback.
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
                   if(audio_value == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
                    playManager.getNewsPlayer().duckVolume(false);
                   }
           	   audio_value = AudioManager.AUDIOFOCUS_LOSS;
                   if(playManager !=null && playManager.isPlaying()){
            		Log.i(TAG,"call pause News");
                    playManager.pauseNews();
				    return;
                                }
            }
            // A gain after a permanent loss only clears the recorded loss; playback stays paused.
            if(focusChange == AudioManager.AUDIOFOCUS_GAIN && audio_value == AudioManager.AUDIOFOCUS_LOSS){
             		  Log.i(TAG,"audio focus focusChange="+focusChange+"  pair by audio_value="+audio_value+" , don't start to play");
                   audio_value =0;
            }
	    }
        }
    }
}
