/*
 * Callback that receives the new play state when playback state changes.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface PlayStateChangeListener {

    void onPlayStateChange(NewsPlayState newsPlayState);

}
