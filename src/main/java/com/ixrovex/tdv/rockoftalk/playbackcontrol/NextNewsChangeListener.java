/*
 * Callback that receives the news item when the next news changes.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import com.ixrovex.tdv.rockoftalk.model.News;

public interface NextNewsChangeListener {

    void onNextNewsChange(News news);

}
