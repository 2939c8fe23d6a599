/*
 * Notified with the new last News item whenever it changes.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import com.ixrovex.tdv.rockoftalk.model.News;

public interface LastNewsChangeListener {
    void onLastNewsChange(News lastNews);
}
