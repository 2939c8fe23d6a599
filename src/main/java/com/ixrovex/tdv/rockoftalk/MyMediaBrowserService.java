/*
 * Exposes the app's radio stations and news items to media browser clients and turns MediaSession
 * transport commands into calls on the app's news play manager or on a private MediaPlayer for
 * live streams. onCreate copies the station and news lists into MediaMetadata lists, which serve
 * both browsing in onLoadChildren and lookup by media id in the session callbacks. Two fields,
 * mCurrentTrack and mCurrentStation, record the last choice; handlePlay and onPause test the track
 * first and the station second, and buildState offers skip actions only while a track is set. Live
 * radio setup runs on a single-thread executor while holding the service's monitor, which
 * releaseLiveRadio also takes.
 */
package com.ixrovex.tdv.rockoftalk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.stations.StationManager;
import com.ixrovex.tdv.rockoftalk.utils.ImageLoaderHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyMediaBrowserService extends MediaBrowserService {

    private static final String TAG = MyMediaBrowserService.class.getSimpleName();
    /**
     * Root id handed to every client by onGetRoot; onLoadChildren compares parent ids to it
     * ignoring case.
     */
    public static final String MEDIA_ID_ROOT = "NB__ROOT";
    /**
     * One entry per non-null station, with the station's unique name as media id and the custom
     * "URL" string that onLoadChildren and playLiveRadio split on its comma.
     */
    private ArrayList<MediaMetadata> mStations;
    /**
     * News entries keyed by media id; built in onCreate and rebuilt whenever a station's children
     * are loaded, so lookups always see the latest rebuild.
     */
    private ArrayList<MediaMetadata> mNews;
    private MediaSession mSession;
    /**
     * A non-null mCurrentTrack wins over mCurrentStation in handlePlay and onPause, so a station
     * plays only while no track is chosen.
     */
    private MediaMetadata mCurrentTrack, mCurrentStation;
    /**
     * A single thread runs queued playLiveRadio tasks one at a time in submission order; onDestroy
     * stops it.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private BroadcastReceiver mReloadReceiver;
    /**
     * Live radio player; replaced on each playLiveRadio run and set to null by a successful
     * releaseLiveRadio.
     */
    MediaPlayer mMediaPlayer;
    NewsPlayManager playManager;
    StationManager stationManager;
    /**
     * Last position received by ProgressBroadcastReceiver.
     */
    int currentProgress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mStations = new ArrayList<MediaMetadata>();


        stationManager = NewsPlayApplication.getInstance().getStationManager();
        List<Station> stations = stationManager.getStationsList();
        // Null stations are skipped, so mStations may hold fewer entries than the station list.
        for (int i = 0; i < stations.size(); i++) {
            Station currentStation = stations.get(i);
            System.out.println("currentStation = " + currentStation);
            if (currentStation != null) {
                // "URL" holds the stream url and the selectable state, separated by a comma
                mStations.add(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_ALBUM, currentStation.stationName)
                        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, currentStation.stationName)
                        .putString("URL", currentStation.stationUrl + "," + currentStation.selectableState)
                        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, currentStation.uniqueName)
                        .build());

            }
        }

        // load news


        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        List<News> newsList = playManager.getNewsList();

        mNews = new ArrayList<MediaMetadata>();
        for (int i = 0; i < newsList.size(); i++) {
            News currentNews = newsList.get(i);

            if (currentNews != null) {
                // Media id falls back to _id when id is empty: id "" with _id "a1" gives "a1". The
                // skip handlers and onLoadChildren apply the same rule so their lookups match
                // these entries.
                String newsId = StringUtils.isEmpty(currentNews.id) ? currentNews._id : currentNews.id;

                mNews.add(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, newsId)
                        .putString(MediaMetadata.METADATA_KEY_TITLE, currentNews.headline)
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, currentNews.author)
                        .build());
            }
        }

        // The session token must be published so browser clients can connect their controllers to
        // this session.
        mSession = new MediaSession(this, "Newsbeat");
        setSessionToken(mSession.getSessionToken());
        mSession.setCallback(new MediaSession.Callback() {

            @Override
            public void onPlay() {
                System.out.println("MyMediaBrowserService.onPlay");
                handlePlay();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                System.out.println("MyMediaBrowserService.onPlayFromMediaId");
                // Cleared first so an id matching no news entry cannot leave an older track
                // selected; news is searched before stations.
                mCurrentTrack = null;

                for (MediaMetadata itemObject : mNews) {
                    if (itemObject != null && itemObject.getDescription().getMediaId().equals(mediaId)) {
                        mCurrentTrack = itemObject;
                        break;
                    }
                }

                if (mCurrentTrack == null) {

                    // A station match leaves mCurrentTrack null, so handlePlay takes its station
                    // branch; with no match in either list both fields are null and handlePlay
                    // changes nothing.
                    mCurrentStation = null;

                    for (MediaMetadata itemObject : mStations) {
                        if (itemObject != null && itemObject.getDescription().getMediaId().equals(mediaId)) {
                            mCurrentStation = itemObject;
                            break;
                        }
                    }

                    if (mCurrentStation == null) {
                        handlePlay();
                        return;
                    }
                }
                handlePlay();
            }

            @Override
            public void onPause() {
                System.out.println("MyMediaBrowserService.onPause");
                // A track only pauses news, while a station's player is fully released, so
                // resuming builds a new player through playLiveRadio. The paused state is
                // published in every case.
                if (mCurrentTrack != null) {
                    playManager.pauseNews();
                } else if (mCurrentStation != null) {
                    releaseLiveRadio();
                }
                mSession.setPlaybackState(buildState(PlaybackState.STATE_PAUSED, null));
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                System.out.println("MyMediaBrowserService.onSkipToNext");
                // A null result leaves session state untouched; otherwise mCurrentTrack is reset
                // to the entry matching the returned news, and stays null if none matches.
                News newNews = playManager.playNextNews(true);
                if (newNews != null) {
                    mCurrentTrack = null;
                    for (MediaMetadata itemObject : mNews) {
                        // Matches on the same key as onCreate, the _id fallback when id is empty.
                        if (itemObject != null && itemObject.getDescription().getMediaId().equals(StringUtils.isEmpty(newNews.id) ? newNews._id : newNews.id)) {
                            mCurrentTrack = itemObject;
                            break;
                        }
                    }
                    // buildState reads mCurrentTrack, which the loop above has just set, so the
                    // skip actions follow whether a match was found.
                    mSession.setPlaybackState(buildState(PlaybackState.STATE_PLAYING, newNews));
                    mSession.setMetadata(mCurrentTrack);
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                System.out.println("MyMediaBrowserService.onSkipToPrevious");
                // Mirrors onSkipToNext, stepping back with playLastNews and the same id fallback.
                News newNews = playManager.playLastNews(true);
                if (newNews != null) {
                    mCurrentTrack = null;
                    for (MediaMetadata itemObject : mNews) {
                        if (itemObject != null && itemObject.getDescription().getMediaId().equals(StringUtils.isEmpty(newNews.id) ? newNews._id : newNews.id)) {
                            mCurrentTrack = itemObject;
                            break;
                        }
                    }
                    mSession.setPlaybackState(buildState(PlaybackState.STATE_PLAYING, newNews));
                    mSession.setMetadata(mCurrentTrack);
                }
            }
        });
        // Without these flags the session would not receive media button and transport control
        // commands.
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it; onDestroy unregisters it.
        IntentFilter i_reload = new IntentFilter();
        i_reload.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
        i_reload.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        }, i_reload);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloadReceiver);
        // shutdownNow discards queued radio tasks and interrupts a running one before the player
        // and session are released.
        mExecutorService.shutdownNow();
        releaseLiveRadio();
        mSession.release();
        super.onDestroy();
    }

    public void playLiveRadio() {
        // Captured before submission so the task plays the station chosen at call time even if
        // mCurrentStation changes before it runs.
        final MediaMetadata station = mCurrentStation;
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Holds the same monitor as the synchronized releaseLiveRadio, so another thread
                // cannot release the player in the middle of this setup.
                synchronized (MyMediaBrowserService.this) {
                try {
                    // The old player is released and news paused so only one source plays.
                    releaseLiveRadio();
                    pauseNews();
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    NewsPlayApplication.getInstance().registerLiveRadioMediaPlayer(mMediaPlayer);
                    // The "URL" value is "stream,state"; the part before the first comma is the
                    // stream, so "s1,2" yields "s1".
                    String urlTooPlay = station.getString("URL").split(",")[0];
                    System.out.println("URL : " + urlTooPlay);

                    mMediaPlayer.setDataSource(urlTooPlay);
                    // prepareAsync returns at once; playback starts only in the onPrepared
                    // callback below.
                    mMediaPlayer.prepareAsync();

                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.d(TAG, "onPrepared");
                            try {
                                mp.start();
                            } catch (Exception e) {
                                Log.e(TAG, "mMediaPlayer onPrepared exception");
                                e.printStackTrace();
                            }
                        }
                    });

                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e(TAG, "MediaPlayer Play Radio Error");
                            // Returning false reports the error as unhandled, after which
                            // MediaPlayer calls its completion listener.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Play Live Radio, " + e.toString());
                    e.printStackTrace();
                }
                }
            }
        });
    }


    private void pauseNews() {
        // Pauses only while news is playing and tolerates a null manager.
        if (playManager != null && playManager.isPlaying()) {
            playManager.pauseNews();
        }
    }

    /**
     * Stops only a playing player, then resets and releases it; clearing the field makes later
     * calls do nothing. If an IllegalStateException escapes, the field keeps its value.
     */
    private synchronized void releaseLiveRadio() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                Log.e(TAG, "mMediaPlayer.release();");
                mMediaPlayer.reset();
                mMediaPlayer.release();
                Log.e(TAG, "mMediaPlayer.release() done ;");
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "releaseLiveRadio() IllegalStateException ");
        }
    }

    /**
     * Position comes from the given news, else from the manager's playing news, else 0; speed 1
     * and elapsedRealtime let controllers extrapolate progress. With a track set the actions
     * include skip previous and next, otherwise only play, play/pause and play from media id.
     */
    private PlaybackState buildState(int state, News news) {
        PlaybackState playerState = mCurrentTrack != null ?
                new PlaybackState.Builder().setActions(
                        PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE |
                                PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT |
                                PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                ).setState(state, (news == null)? playManager.getPlayingNews() != null ?playManager.getPlayingNews().getProgress() :0: news.getProgress(), 1f, SystemClock.elapsedRealtime()).build()
                :
                new PlaybackState.Builder().setActions(
                        PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                ).setState(state, (news == null)? playManager.getPlayingNews()!= null ? playManager.getPlayingNews().getProgress() :0: news.getProgress(), 1f, SystemClock.elapsedRealtime()).build();
        return playerState;
    }

    /**
     * Track branch: looks the news up by media id and does nothing if it is not found; live radio
     * is released before news starts. Station branch: publishes playing state and metadata before
     * the asynchronous playLiveRadio, so the state reads playing before audio begins.
     */
    private void handlePlay() {
        System.out.println("MyMediaBrowserService.handlePlay");

        if (mCurrentTrack != null) {
            News currentNews = playManager.findNewsById(mCurrentTrack.getString(MediaMetadata.METADATA_KEY_MEDIA_ID));
            if (currentNews != null) {
                releaseLiveRadio();
                playManager.setCurrentNews(currentNews, true);
                playManager.playNews();
                mSession.setPlaybackState(buildState(PlaybackState.STATE_PLAYING, currentNews));
                mSession.setMetadata(mCurrentTrack);
            }
        } else if (mCurrentStation != null) {
            mSession.setPlaybackState(buildState(PlaybackState.STATE_PLAYING, null));
            mSession.setMetadata(mCurrentStation);

            // Records the chosen station in the station manager using the media id, which holds
            // the station's unique name.
            stationManager.setCurrentStationByUniqueName(mCurrentStation.getString(MediaMetadata.METADATA_KEY_MEDIA_ID));
            playLiveRadio();
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        System.out.println("MyMediaBrowserService.onGetRoot");
        // Every caller gets the same root with no extras.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        System.out.println("MyMediaBrowserService.onLoadChildren parentId = [" + parentId + "], result = [" + result + "]");
        List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();

        // Set before the branch, except for the root, and any other parentId is taken
        // as a station's unique name.
        if (!parentId.equalsIgnoreCase(MEDIA_ID_ROOT)) mCurrentStation = get(parentId, mStations);
        // At the root, stations come back browsable or playable depending on their selectable
        // state.
        if (parentId.equalsIgnoreCase(MEDIA_ID_ROOT)) {
            for (MediaMetadata stationMetaData : mStations) {
                if (stationMetaData != null) {
                    MediaDescription currentDescription = stationMetaData.getDescription();
                    String[] splits = stationMetaData.getString("URL").split(",");

                    System.out.print("\nSUBT [" + stationMetaData.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE) + "]");
                    for (String part : splits) {
                        System.out.print(" (" + part + ")");
                    }

                    // Browsable only when the "URL" value has exactly two parts and the second
                    // parses to Station.NEWS_SELECTABLE; a non-numeric second part makes parseInt
                    // throw.
                    if (splits != null && splits.length == 2 && Integer.parseInt(splits[1]) == Station.NEWS_SELECTABLE) {
                        mediaItems.add(new MediaBrowser.MediaItem(currentDescription, MediaBrowser.MediaItem.FLAG_BROWSABLE));
                    } else {
                        mediaItems.add(new MediaBrowser.MediaItem(currentDescription, MediaBrowser.MediaItem.FLAG_PLAYABLE));
                    }
                }
            }
        } else {
            // Opening a station saves it as the now-playing preference, makes it current, requests
            // a news refresh and sends the station change broadcast before the news list is read.
            SharedPreferenceHelper.setNowPlayingPreference(getApplicationContext(), mCurrentStation.getString(MediaMetadata.METADATA_KEY_MEDIA_ID));
            stationManager.setCurrentStationByUniqueName(mCurrentStation.getString(MediaMetadata.METADATA_KEY_MEDIA_ID));
            NewsHelper.refreshNews(this, UserHelper.getCurrentUser(this).userId, "PLAY_STATE_RELOAD_GREETING", false);
            stationManager.sendChangeBroadcast(false);
            stationManager.sendGoogleAnalyticsAboutStartListening();
            // A fresh list replaces mNews, so later callbacks look up entries from this rebuild.
            mNews = new ArrayList<MediaMetadata>();
            List<News> newsList = playManager.getNewsList();
            for (int i = 0; i < newsList.size(); i++) {
                News currentNews = newsList.get(i);
                if (currentNews != null) {
                    String newsId = StringUtils.isEmpty(currentNews.id) ? currentNews._id : currentNews.id;

                    // Only the first ';'-separated photo is loaded as album art.
                    String[] spited = currentNews.photosString.split(";");

                    if (spited != null && spited.length != 0) {
                        DisplayMetrics matrics = getResources().getDisplayMetrics();
                        // Target width is the screen width minus 30dp in pixels: 1080 px at
                        // density 3 gives 1080 - 90 = 990.
                        int imageWidth = (matrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, matrics));
                        spited[0] = spited[0].replaceAll("600X378", "orig");

                        // The image loader is initialized only if nothing has done so yet.
                        if (!ImageLoader.getInstance().isInited()) {
                            ImageLoader.getInstance().init(ImageLoaderHelper.getImageLoaderConfiguration(this, ImageLoaderHelper.getOption(R.drawable.loading)));
                        }

                        // The listener carries newsId so it can find the matching mNews entry by
                        // id when loading completes.
                        ImageLoader.getInstance().loadImage(spited[0], ImageLoaderHelper.getOption(R.drawable.news_play_pnf_quick_updated, imageWidth), new MyImageLoadedListener(newsId));
                    }

                    mNews.add(new MediaMetadata.Builder()
                            .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, newsId)
                            .putString(MediaMetadata.METADATA_KEY_TITLE, currentNews.headline)
                            .putString(MediaMetadata.METADATA_KEY_ARTIST, currentNews.author).build());

                }
            }


            // Every news entry with a description is returned as playable.
            for (MediaMetadata theItem : mNews) {
                MediaDescription currentDescription = theItem.getDescription();

                if (currentDescription != null) {
                    mediaItems.add(new MediaBrowser.MediaItem(currentDescription, MediaBrowser.MediaItem.FLAG_PLAYABLE));
                }
            }

        }

        // Results are sent at once; album art arriving later only updates mNews, not the items
        // already sent.
        result.sendResult(mediaItems);
    }

    /**
     * Linear scan returning the first entry whose media id equals mediaId, or null if none does;
     * mediaId and every entry are dereferenced, so neither may be null.
     */
    public MediaMetadata get(String mediaId, ArrayList<MediaMetadata> metadataArrayList) {
        MediaMetadata metadata;
        for (Iterator<MediaMetadata> iterator = metadataArrayList.iterator(); iterator.hasNext(); ) {
            metadata = iterator.next();
            if (mediaId.equals(metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID))) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * Receives image loader callbacks for one news id; only completion does work.
     */
    public class MyImageLoadedListener implements ImageLoadingListener {
        String id;

        public MyImageLoadedListener(String id) {
            this.id = id;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // If no mNews entry has this id, the loaded bitmap is dropped.
            MediaMetadata item = get(id, mNews);

            if (item != null) {
                // Builds a copy of the entry carrying the bitmap as album art and puts it into
                // mNews at the old entry's index.
                MediaMetadata newItem = new MediaMetadata.Builder(item).putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, loadedImage)
                        .build();
                mNews.add(mNews.indexOf(item), newItem);
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Reads "current_position", defaulting to 0, and copies it onto the manager's playing news,
     * where buildState reads positions when no news is passed in.
     */
    private class ProgressBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixrovex.newsplay.current.progress")) {
                currentProgress = intent.getIntExtra("current_position", 0);

                if (playManager != null) {
                    News playingNews = playManager.getPlayingNews();
                    if (playingNews != null) {
                        playingNews.setProgress(currentProgress);
                    }
                }
            }
        }
    }

}
