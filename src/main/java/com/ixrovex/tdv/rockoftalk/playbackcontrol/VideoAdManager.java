/*
 * Holds one ad object: set replaces it, get returns it, or null before any set.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import com.brightroll.androidsdk.Ad;

public class VideoAdManager {

    Ad adToBePlayed;
    public Ad getVideoAdToBePlayed(){
        return adToBePlayed;
    }
    public void setVideoAdToBePlayed(Ad fetchedAd ){
        adToBePlayed = fetchedAd;
    }
}
