/*
 * Argument-free callback signalling that playback progress has changed.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface PlayProgressChangeListener {

    void onPlayProgressChange();

}
