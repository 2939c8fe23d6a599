/*
 * Reads the music stream's current and maximum volume from the system AudioManager and gives their
 * ratio as a float.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumnHelper {

    /**
     * get Current Music Volumn in system
     */
    public static int getCurrentMusicVolumn(Context context){

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * get Max Music Volumn in system
     */
    public static int getMaxMusicVolumn(Context context){

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static float getVolumnRate(Context context){
        // The float cast avoids integer division: current 5 with max 15 gives about 0.33 instead
        // of 0, and a full stream gives 1.0.
        return getCurrentMusicVolumn(context) / (float)getMaxMusicVolumn(context);
    }
}
