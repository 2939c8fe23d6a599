/*
 * Contract for a news player that also listens for MediaPlayer completion: it plays, skips forward
 * or back, rewinds, pauses, stops and resumes News items, supplies items to preload in either
 * direction and the neighbouring items, and ducks the volume.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.media.MediaPlayer;

import com.ixrovex.tdv.rockoftalk.model.News;

import java.util.List;

public interface NewsPlayer extends MediaPlayer.OnCompletionListener {

    void playSingleFile(String fileUrl);

    void playNews(News news, boolean fromBeginning);

    void playNextNews(News news, boolean fromBeginning);

    void playNextNews(boolean isFromAutoPlay);

    void playLastNews(News news, boolean fromBeginning);

    void playLastNews(boolean isFromAutoPlay);

    void rewindNews(News news);

    void pauseNews(News news);

    void stopNews(News news);

    void continuePlayNews(News news);

    List<News> getNewsToPreload(boolean isGoForward);

    News getLastNews();

    News getNextNews();

    void duckVolume(boolean duck);
}
