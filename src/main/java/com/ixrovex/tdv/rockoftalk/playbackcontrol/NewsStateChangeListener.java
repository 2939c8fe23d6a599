/*
 * Callback for a news item's play state change and for retry requests.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface NewsStateChangeListener {

    void onNewsStateChange(String newsId, NewsPlayState newsPlayState);
    void onRetry();

}
