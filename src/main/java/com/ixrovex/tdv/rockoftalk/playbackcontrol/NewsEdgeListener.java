/*
 * Notified when playback reaches the list end, the first item, or leaves the end.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface NewsEdgeListener {
    void toEnd();
    void toFirst();
    void returnBackFromEnd();
}
