package com.ixrovex.tdv.rockoftalk.playbackcontrol;

/**
 * Listener for share actions triggered by the user
 */
public interface ShareListener {

    /**
     * Called when the user triggers a share action
     */
    void onShare();
}
