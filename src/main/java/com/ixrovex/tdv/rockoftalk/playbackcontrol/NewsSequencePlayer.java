/*
 * Drives sequential playback of the manager's news list by sending commands to PlayService through
 * intents, while keeping the shared NewsPlayManager's current news, playing news and play state in
 * step. The navigation methods read the manager's list, find the current item with indexOf, and
 * fall back to its moreSourceNews link when the item itself is absent. From that position they
 * return the next item, the previous item or a preload window. playNews picks how much to buffer
 * from the connection type and either only switches the current news while paused or starts the
 * service. onCompletion feeds finished playback back into playNextNews.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.services.PlayService;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsSequencePlayer implements NewsPlayer {

    private static final String TAG = "NewsSequencePlayer";

    /**
     * Each navigation method overwrites this from the manager before reading it, so between calls
     * it holds whatever list the last lookup saw.
     */
    private List<News> newsList;

    private final static int WHAT_SHOW_NOT_CONNECTED_DIALOG = 1;
    /**
     * Number of news after the given one that are buffered when not on wifi; it is public and
     * static, so a change affects every instance from the next playNews call.
     */
    public static int bufferNumber = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this player, so
     * the pause and dialog run on that thread even when playNews is called elsewhere; the
     * constructing thread must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHOW_NOT_CONNECTED_DIALOG) {
                // Playback is paused first, then the dialog is shown on whatever activity the
                // application reports as current.
                NewsPlayApplication.getInstance().getNewsPlayManager().pauseNews();
                NewsPlayNetworkManager.showNotConnectedDialog(NewsPlayApplication
                        .getInstance().getCurrentActivity());
            }
        }
    };

    /**
     * Only a completion reported at a non-zero position marks the news STOP and advances; at
     * position 0 nothing changes apart from the two log lines.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback has finished, mark the current news as stopped and move on to the next one
        if (mp.getCurrentPosition() != 0) {
            News currentNews;
            currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            if (currentNews != null) {
                currentNews.setState(NewsPlayState.STOP);
            }
            // With needNotify true, listeners hear about the next news; at the end of the list
            // getNextNews returns null and playNextNews then does nothing.
            playNextNews(true);
        }
        Log.i(TAG, "======isPlaying" + mp.isPlaying());
        Log.i(TAG, "======mp.getCurrentPosition()" + mp.getCurrentPosition());
    }

    /**
     * Returns the item after the current one, or null when the list is null or empty, the current
     * item is last, or neither it nor its moreSourceNews is found. Example with five items:
     * current at index 2 gives index 3, and current at index 4 gives null. With no current news it
     * returns the first item and also makes it current with notification, so the call has a side
     * effect.
     */
    @Override
    public News getNextNews() {
        News nextNews = null;
        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        newsList = newsPlayManager.getNewsList();
        if (newsList != null && !newsList.isEmpty()) {

            News currentNews = newsPlayManager.getCurrentNews();
            if (currentNews != null) {
                int currentNewsPosition = newsList.indexOf(currentNews);

                // if the current news has more source news
                if (currentNewsPosition == -1
                        && currentNews.moreSourceNews != null) {
                    // The link is used once: after the position is resolved from it, it is
                    // cleared, so a later lookup for the same item no longer falls back. Example:
                    // current absent and moreSourceNews at index 1 gives index 2.
                    Log.w(TAG, "moreSourceNews is not empty");
                    // fall back to the position of the news it came from
                    currentNewsPosition = newsList.indexOf(currentNews.moreSourceNews);
                    // reset the more source news reference
                    currentNews.moreSourceNews = null;
                }

                if (currentNewsPosition != -1) {
                    if (currentNewsPosition == newsList.size() - 1) {
                        Log.i(TAG, "this news is the end of news list");
                    } else {
                        int nextNewsPosition = currentNewsPosition + 1;
                        if (nextNewsPosition >= 0 && nextNewsPosition < newsList.size()) {
                            nextNews = newsList.get(nextNewsPosition);
                        }
                    }
                }
            } else {
                Log.e(TAG, "getNextNews()-> current news is null, return the first one");
                nextNews = newsList.get(0);
                newsPlayManager.setCurrentNews(nextNews, true);
            }
        }
        return nextNews;
    }

    /**
     * Builds the fetch-ahead list: the current item when preloadCurrent is true, then up to two
     * items after it. It returns null, not an empty list, when there is no list, no current news,
     * no resolvable position, or the current item is last. Example with five items: current at
     * index 3 gives [current, item 4], and current at index 1 gives [current, item 2, item 3].
     */
    @Override
    public List<News> getNewsToPreload(boolean preloadCurrent) {
        List<News> nextPreload = null;
        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        newsList = newsPlayManager.getNewsList();
        if (newsList != null && !newsList.isEmpty()) {

            News currentNews = newsPlayManager.getCurrentNews();
            if (currentNews != null) {
                int currentNewsPosition = newsList.indexOf(currentNews);

                // if the current news has more source news
                if (currentNewsPosition == -1
                        && currentNews.moreSourceNews != null) {
                    // Unlike getNextNews, the moreSourceNews link is only read here and left in
                    // place.
                    Log.w(TAG, "moreSourceNews is not empty");
                    // fall back to the position of the news it came from
                    currentNewsPosition = newsList.indexOf(currentNews.moreSourceNews);
                }

                if (currentNewsPosition != -1) {
                    if (currentNewsPosition == newsList.size() - 1) {
                        Log.i(TAG, "this news is the end of news list");
                    } else {
                        nextPreload = new ArrayList<News>();
                        if (preloadCurrent) {
                            // The current item is added as it is, even when its position came from
                            // moreSourceNews and it is not itself in the list.
                            nextPreload.add(currentNews);
                        }
                        int nextNewsPosition = currentNewsPosition + 1;
                        if (nextNewsPosition >= 0 && nextNewsPosition < newsList.size()) {
                            nextPreload.add(newsList.get(nextNewsPosition));
                        }
                        nextNewsPosition = nextNewsPosition + 1;
                        if (nextNewsPosition >= 0 && nextNewsPosition < newsList.size()) {
                            nextPreload.add(newsList.get(nextNewsPosition));
                        }
                        Log.d(TAG, "----------------------------");
                        for (News n : nextPreload) {
                            Log.d(TAG, "FETCH " + n.headline);
                        }
                        Log.d(TAG, "----------------------------");
                    }
                }
            }
        }
        return nextPreload;
    }

    /**
     * Returns the item before the current one, or null at index 0, when no position is found, or
     * when there is no current news; unlike getNextNews it never picks a default. Example: current
     * at index 3 gives index 2.
     */
    @Override
    public News getLastNews() {
        News lastNews = null;
        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        newsList = newsPlayManager.getNewsList();
        if (newsList != null && !newsList.isEmpty()) {

            News currentNews = newsPlayManager.getCurrentNews();
            if (currentNews != null) {
                int currentNewsPosition = newsList.indexOf(currentNews);

                // if the current news has more source news
                if (currentNewsPosition == -1
                        && currentNews.moreSourceNews != null) {
                    // As in getNewsToPreload, the link is kept after use.
                    Log.w(TAG, "moreSourceNews is not empty");
                    // fall back to the position of the news it came from
                    currentNewsPosition = newsList.indexOf(currentNews.moreSourceNews);
                }

                if (currentNewsPosition != -1) {
                    if (currentNewsPosition != 0) {
                        int nextNewsPosition = currentNewsPosition - 1;
                        if (nextNewsPosition >= 0) {
                            lastNews = newsList.get(nextNewsPosition);
                        }
                    }
                }
            }
        }
        return lastNews;
    }

    /**
     * Network state is read once and reused both for buffering and for the not-connected dialog
     * below. Tail news and the notification are updated in every state, but the service is only
     * started when the play state is not PAUSE.
     */
    @Override
    public void playNews(News news, boolean needNotify) {
        if (news != null) {
            boolean hasNetwork = NewsPlayNetworkManager.isConnected(NewsPlayApplication.getInstance());
            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager == null) {
                Log.e("NewsSequencePlayer",
                        "play news error ,as newsPlayManager is null, news's headline = " +
                                news.headline);
            }

            // Without a network no buffering starts, but playback can still go ahead from a
            // downloaded file.
            if (hasNetwork) {
                // on wifi buffer the whole news list, otherwise only the next few news
                WifiManager wifiManager =
						(WifiManager) NewsPlayApplication.getInstance().getBaseContext().getSystemService(Context.WIFI_SERVICE);
                boolean isWifi = false;
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) NewsPlayApplication.getInstance().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                // A null WifiManager counts as not on wifi. The radio must be enabled and the
                // active network must be wifi.
                if (wifiManager != null) {
                    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                            && activeNetwork != null
                            && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                    } else {
                        isWifi = false;
                    }
                }
                List<News> nextNewsList;
                // On wifi the whole list goes to the buffer manager; otherwise getNextNewsList
                // gets the news and bufferNumber, which is 2 by default.
                if (isWifi) {
                    Log.d(TAG, "Buffer All");
                    nextNewsList = newsPlayManager.getNewsList();
                } else {
                    Log.d(TAG, "Buffer Next " + bufferNumber);
                    nextNewsList = newsPlayManager.getNextNewsList(news, bufferNumber);
                }

                NewsPlayApplication.getInstance()
                        .getBufferNewsManager()
                        .startBufferNews(nextNewsList);
            }
            // add tail news id if the news list have reached the end
            newsPlayManager.addMoreIftheEnd(news);
            // set notification
            NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(news);
            NewsPlayState newsPlayState = newsPlayManager.getNewsPlayState();
            if (newsPlayState == NewsPlayState.PAUSE) {
                // while paused only switch the current news, don't start playback
                Log.d(TAG, "VOILA! STATE WAS PAUSE!!!");
                // The needNotify argument is passed through here, so a paused switch can still
                // update listeners without touching the service.
                newsPlayManager.setCurrentNews(news, needNotify);
            } else {
                // The manager's state becomes PLAY before the start intent is sent.
                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);

                Intent intent = new Intent(NewsPlayApplication.getInstance(), PlayService.class);
                intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
                intent.putExtra("INTENT_EXTRA_NEWS_ID", news.id);

                intent.putExtra("INTENT_EXTRA_NEWS_ORDER", news.newsOrder);
                // Operation 0 is the code this class sends to start playback; playSingleFile sends
                // the same code.
                intent.putExtra("operation", 0);

                // if a different news is current, stop its playback and switch to the new one
                News currentNews = newsPlayManager.getCurrentNews();

                // News are compared by id, not by reference, so replaying the same id skips the
                // stop and keeps the current news; currentNews.id must be non-null here. When no
                // news is current, this path does not call setCurrentNews.
                if (currentNews != null && !currentNews.id
                        .equals(news.id)) {
                    // The running service is stopped with the same intent before startService
                    // below starts it again for the new news.
                    NewsPlayApplication.getInstance().stopService(intent);
                    Log.i(TAG, "changes news Play from " + currentNews.id + "  to " + news.id);

                    newsPlayManager.setCurrentNews(news, needNotify);
                }

                NewsPlayApplication.getInstance().startService(intent);
                // The playing news is recorded only after the start command has been sent.
                newsPlayManager.setPlayingNews(news);
                boolean needSendMsg = true;
                // if downloads the file
                boolean checkDownload = NewsHelper.checkNewsDownloaded(NewsPlayApplication.getInstance(), news);
                Log.i(TAG, "======================checkNewsDownloaded : " + checkDownload);
                // The dialog is posted only when the file is not downloaded and there was no
                // network at the start of the call, and then no start-play event is tracked. A
                // downloaded news can play offline and is still tracked.
                if (!checkDownload && !hasNetwork) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(WHAT_SHOW_NOT_CONNECTED_DIALOG);
                    }
                    needSendMsg = false;
                }

                if (needSendMsg && news != null) {
                    TrackerUtil.onEvent(NewsPlayApplication.getInstance(),
                            "NEWSSTORY", "start-play", news.id, null);
                }
            }
        }
    }

    /**
     * Sends operation 2 for the news to PlayService, then a local broadcast with no extras; a null
     * news does nothing. The manager's play state is not changed here.
     */
    @Override
    public void pauseNews(News news) {
        if (news != null) {
            Intent intent = new Intent(NewsPlayApplication.getInstance(),
                    PlayService.class);
            intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
            intent.putExtra("INTENT_EXTRA_NEWS_ID", news.id);
            intent.putExtra("INTENT_EXTRA_NEWS_ORDER", news.newsOrder);
            intent.putExtra("operation",
                    2);
            NewsPlayApplication.getInstance().startService(intent);
            Intent broadcastintent = new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE");
            LocalBroadcastManager.getInstance(NewsPlayApplication.getInstance()).sendBroadcast(broadcastintent);
        }
    }

    /**
     * The item's stored progress is set to 0 before operation 5 is sent, so the model shows the
     * rewind even before the service acts on it.
     */
    @Override
    public void rewindNews(News news) {
        if (news != null) {
            news.setProgress(0);
            Intent intent = new Intent(NewsPlayApplication.getInstance(), PlayService.class);
            intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
            intent.putExtra("INTENT_EXTRA_NEWS_ID", news.id);
            intent.putExtra("INTENT_EXTRA_NEWS_ORDER", news.newsOrder);
            intent.putExtra("operation", 5);
            NewsPlayApplication.getInstance().startService(intent);
        }
    }

    /**
     * Resolves the neighbour through getNextNews, including its side effect of selecting the first
     * news when none is current.
     */
    @Override
    public void playNextNews(boolean needNotify) {
        News nextNews = getNextNews();
        playNextNews(nextNews, needNotify);
    }

    /**
     * While paused it only updates tail news, state listeners and the notification. Otherwise it
     * plays through playNews with needNotify false, because notifying about the switch is handled
     * here. Both paths then make the news current without notification and fire the next-news
     * notification only if needNotify is true. A null news or a null manager leaves everything
     * unchanged.
     */
    @Override
    public void playNextNews(News nextNews, boolean needNotify) {
        if (nextNews != null) {
            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager != null) {
                //if the news play state is paused, not play audio and then add tail news if the
                // news list have reached the end
                if (newsPlayManager.getNewsPlayState() == NewsPlayState.PAUSE) {
                    // add tail news id if the news list have reached the end
                    newsPlayManager.addMoreIftheEnd(nextNews);
                    newsPlayManager.onPlayStateChange(nextNews.id, nextNews.newsOrder, NewsPlayState.PAUSE);
                    NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(nextNews);
                } else {
                    playNews(nextNews, false);
                    newsPlayManager.onPlayStateChange(nextNews.id, nextNews.newsOrder, NewsPlayState.PLAY);
                }
                // This runs after playNews, so the new news is current even when playNews skipped
                // setCurrentNews because no news was current before.
                newsPlayManager.setCurrentNews(nextNews, false);

                if (needNotify) {
                    newsPlayManager.notifyNextNewsChange(nextNews);
                }
                newsPlayManager.notifyPlayProgressChange();
            }

        }
    }

    @Override
    public void playLastNews(boolean needNotify) {
        News lastNews = getLastNews();
        playLastNews(lastNews, needNotify);
    }

    /**
     * Mirrors playNextNews for the previous item, except that the paused path does not call
     * addMoreIftheEnd and notifyLastNewsChange is used.
     */
    @Override
    public void playLastNews(News lastNews, boolean needNotify) {
        if (lastNews != null) {
            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager != null) {
                if (newsPlayManager.getNewsPlayState() == NewsPlayState.PAUSE) {
                    newsPlayManager.onPlayStateChange(lastNews.id, lastNews.newsOrder, NewsPlayState.PAUSE);
                    NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(lastNews);
                } else {
                    playNews(lastNews, false);
                    newsPlayManager.onPlayStateChange(lastNews.id, lastNews.newsOrder, NewsPlayState.PLAY);
                }
                newsPlayManager.setCurrentNews(lastNews, false);

                if (needNotify) {
                    newsPlayManager.notifyLastNewsChange(lastNews);
                }
                newsPlayManager.notifyPlayProgressChange();
            }
        }
    }

    /**
     * Marks the news NONE when one is given, then stops PlayService either way, so a null news
     * still stops playback; the stop intent carries no extras.
     */
    @Override
    public void stopNews(News news) {
        if (news != null) {
            news.onNewsPlayStateChange(NewsPlayState.NONE);
        }

        Intent intent = new Intent(NewsPlayApplication.getInstance(),
                PlayService.class);
        intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");

        NewsPlayApplication.getInstance().stopService(intent);
    }

    /**
     * Sends operation 1 with the news id and order; the manager's play state is not touched here.
     */
    @Override
    public void continuePlayNews(News news) {
        if (news != null) {
            Intent intent = new Intent(NewsPlayApplication.getInstance(),
                    PlayService.class);
            intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
            intent.putExtra("INTENT_EXTRA_NEWS_ID", news.id);
            intent.putExtra("INTENT_EXTRA_NEWS_ORDER", news.newsOrder);
            intent.putExtra("operation",
                    1);
            NewsPlayApplication.getInstance().startService(intent);
        }
    }

    /**
     * Sends 555 when duck is true and 666 otherwise, addressed to the current news; with no
     * current news no intent is sent and the request is dropped.
     */
    @Override
    public void duckVolume(boolean duck) {
        Log.d("AUDIO","NewsSequencePlayer.duckVolume duckVolume = [" + duck + "]");
        Intent intent = new Intent(NewsPlayApplication.getInstance(),
                PlayService.class);
        intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");

        News news;
        news = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
        if (news != null) {
            intent.putExtra("INTENT_EXTRA_NEWS_ID", news.id);
            intent.putExtra("INTENT_EXTRA_NEWS_ORDER", news.newsOrder);
            intent.putExtra("operation", duck ? 555 : 666);

            NewsPlayApplication.getInstance().startService(intent);
        }
    }

    /**
     * Plays from a file string without a News object: it sets the state to PLAY and sends
     * operation 0 with a playFile extra instead of an id and order. The current and playing news
     * are not updated.
     */
    @Override
    public void playSingleFile(String file) {

        NewsPlayManager newsPlayManager = NewsPlayApplication
                .getInstance().getNewsPlayManager();
        if (newsPlayManager == null) {
            Log.e("NewsSequencePlayer",
                    "play news error ,as newsPlayManager is null, news's headline = "
                            + file);
        }

        newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);

        Intent intent = new Intent(NewsPlayApplication.getInstance(),
                PlayService.class);
        intent.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
        intent.putExtra("playFile", file);

        intent.putExtra("operation",
                0);

        NewsPlayApplication.getInstance().startService(intent);
    }

}
