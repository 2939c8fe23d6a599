/*
 * Callback with no arguments, fired when the current news item changes.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface CurrentNewsChangeListener {
    void onCurrentNewsChange();
}
