package com.ixrovex.tdv.rockoftalk.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.MusicManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.tasks.FetchAdTask;
import com.ixrovex.tdv.rockoftalk.utils.ResourceManager;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Plays the audio of the stories with one MediaPlayer. NewsSequencePlayer and NewsStationActivity
 * start it with an "operation" extra: 0 plays the next audio resource of the story named by
 * INTENT_EXTRA_NEWS_ID and INTENT_EXTRA_NEWS_ORDER (or the single file in "playFile"), 1 continues,
 * 2 pauses, 5 rewinds, 555 ducks and 666 restores the volume.
 *
 * While a story plays, its progress in percent goes out in the global broadcast
 * "com.ixrovex.newsplay.current.progress" (extra "current_position"). When a resource ends, the
 * story is told to NewsPlayManager.onNewsPlayComplete, which plays the story's next resource or
 * moves on to the next story; a resource that can't be played goes to onNewsPlayError. A single
 * file hands its completion to the news player, which then goes on with the stories.
 */
public class PlayService extends Service {

    private static final String TAG = PlayService.class.getSimpleName();

    public static final String BROADCAST_CURRENT_PROGRESS = "com.ixrovex.newsplay.current.progress";
    public static final String EXTRA_CURRENT_POSITION = "current_position";
    public static final String BROADCAST_DISPLAY_BANNER = "com.ixrovex.tdv.rockoftalk.playservice.displayBanner";
    public static final String BROADCAST_DISPLAY_VIDEO = "com.ixrovex.tdv.rockoftalk.playservice.displayVideo";
    public static final String BROADCAST_DISABLE_CONTROL = "com.ixrovex.tdv.rockoftalk.playservice.disableControl";

    private static final long PROGRESS_INTERVAL = 1000;
    private static final float DUCK_VOLUME = 0.2f;

    private MediaPlayer mediaPlayer;
    /**
     * The story whose resource the player holds, or null for a single file.
     */
    private News playingNews;
    private boolean prepared;
    private boolean pausedByUser;
    private float volume = 1.0f;

    private final Handler handler = new Handler();

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        int operation = intent.getIntExtra(TDVConstants.PLAY_OPERATION, -1);
        Log.d(TAG, "onStartCommand(), operation: " + operation);
        switch (operation) {
            case TDVConstants.PLAY_NEW_RESOURCE:
                String file = intent.getStringExtra(TDVConstants.PLAYFILE);
                if (!TextUtils.isEmpty(file)) {
                    playSingleFile(file);
                } else {
                    News news = findNews(intent);
                    if (news != null) {
                        playNews(news);
                    } else {
                        Log.w(TAG, "no news for " + intent.getStringExtra(TDVConstants.INTENT_EXTRA_NEWS_ID));
                    }
                }
                break;
            case TDVConstants.PLAY_ACTION:
                continuePlay(intent);
                break;
            case TDVConstants.PAUSE_ACTION:
                pause();
                break;
            case TDVConstants.REWIND:
                rewind();
                break;
            case TDVConstants.DUCK_VOL:
                setVolume(DUCK_VOLUME);
                break;
            case TDVConstants.RAIS_VOL:
                setVolume(1.0f);
                break;
            default:
                break;
        }
        return Service.START_NOT_STICKY;
    }

    private News findNews(Intent intent) {
        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        String newsId = intent.getStringExtra(TDVConstants.INTENT_EXTRA_NEWS_ID);
        if (newsPlayManager == null || TextUtils.isEmpty(newsId)) {
            return null;
        }
        long newsOrder = intent.getLongExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, 0);
        News news = newsPlayManager.getNewsById(newsId, newsOrder);
        if (news == null) {
            news = newsPlayManager.findNewsById(newsId);
        }
        return news;
    }

    /**
     * Plays the story's next audio resource that has not been played yet.
     */
    private void playNews(final News news) {
        if (!news.equals(playingNews) && NewsPlayApplication.getInstance().shouldScheduleAds()) {
            // an ad break comes before a new story, on the brands that schedule ads
            if (NewsPlayApplication.readyToPlayAd && FetchAdTask.adPath != null
                    && new File(FetchAdTask.adPath.toString()).exists()) {
                playAd(news);
                return;
            }
            if (!NewsPlayApplication.readyToPlayVideoAd) {
                // asks the story screen to fetch an ad for the next break
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_DISPLAY_VIDEO));
            }
        }
        final String resource = news.getNextAudioResource();
        playingNews = news;
        if (resource == null) {
            // nothing left to play: the story is complete
            Log.i(TAG, "no audio resource left, news: " + news.headline);
            releasePlayer();
            NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayComplete(news.id, news.newsOrder);
            return;
        }
        String source = resource;
        if (resource.equals(news.displayCategory)) {
            // the spoken intro of the story's category
            source = MusicManager.getInstance().getSegmentVoiceByCategory(resource);
            if (TextUtils.isEmpty(source)) {
                // no intro for this category
                news.setAudioResourcePlayed(resource);
                playNews(news);
                return;
            }
        }
        Log.i(TAG, "play " + source + " of news: " + news.headline);
        play(source, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                news.setAudioResourcePlayed(resource);
                NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayComplete(news.id, news.newsOrder);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // the resource is used up either way, so the error path goes on with the rest
                news.setAudioResourcePlayed(resource);
                NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayError(news.id, news.newsOrder);
            }
        });
    }

    /**
     * Plays the fetched audio ad, shows its banner (or, without one, disables the skip controls
     * while it plays), sends its tracking calls and then plays the story.
     */
    private void playAd(final News news) {
        playingNews = news;
        String adFile = FetchAdTask.adPath.toString();
        Log.i(TAG, "play ad " + adFile + " before news: " + news.headline);
        if (FetchAdTask.staticResource || FetchAdTask.iFrameResource) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_DISPLAY_BANNER));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_DISABLE_CONTROL));
        }
        final ArrayList<String> trackingUrls = FetchAdTask.trackingUrlList;
        // tracking also clears readyToPlayAd, so the ad plays once
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trackingUrls != null) {
                    FetchAdTask.callTrackingUrls(trackingUrls);
                } else {
                    NewsPlayApplication.readyToPlayAd = false;
                }
            }
        }).start();
        play(adFile, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playStory(news);
            }
        }, new Runnable() {
            @Override
            public void run() {
                playStory(news);
            }
        });
    }

    private void playStory(News news) {
        NewsPlayApplication.readyToPlayAd = false;
        playNews(news);
    }

    private void playSingleFile(String file) {
        playingNews = null;
        Log.i(TAG, "play single file " + file);
        play(file, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                NewsPlayApplication.getInstance().getNewsPlayManager().getNewsPlayer().onCompletion(mp);
            }
        }, new Runnable() {
            @Override
            public void run() {
                NewsPlayApplication.getInstance().getNewsPlayManager().playNextNews(true);
            }
        });
    }

    /**
     * Sets the source on a fresh (reset) player and prepares it; playback starts once prepared
     * unless a pause came in meanwhile. A source that can't be set or prepared runs onError.
     */
    private void play(String source, final MediaPlayer.OnCompletionListener onCompletion, final Runnable onError) {
        handler.removeCallbacks(progressRunnable);
        pausedByUser = false;
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressRunnable);
                onCompletion.onCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError(), what: " + what + "; extra: " + extra);
                handler.removeCallbacks(progressRunnable);
                prepared = false;
                hideLoading();
                onError.run();
                // handled here, so no completion follows
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                hideLoading();
                mp.setVolume(volume, volume);
                if (!pausedByUser) {
                    mp.start();
                    handler.post(progressRunnable);
                }
            }
        });
        try {
            boolean streaming = setDataSource(source);
            if (streaming) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TDVConstants.BROADCAST_READSPEAKER_SHOW));
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play(), " + source + ": " + e.toString());
            hideLoading();
            onError.run();
        }
    }

    /**
     * A link plays from its cached file when the file is there, otherwise it streams. A path plays
     * that file, and a bare file name is one of the app's assets (music and section voices).
     *
     * @return true when the source streams from the network
     */
    private boolean setDataSource(String source) throws Exception {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            File cached = ResourceManager.getInstance().getCacheFileByLink(this, source, "mp3");
            if (cached != null) {
                mediaPlayer.setDataSource(cached.getAbsolutePath());
                return false;
            }
            mediaPlayer.setDataSource(source);
            return true;
        } else if (source.startsWith(File.separator)) {
            if (!new File(source).exists()) {
                throw new FileNotFoundException(source);
            }
            mediaPlayer.setDataSource(source);
            return false;
        } else {
            AssetFileDescriptor afd = getAssets().openFd(source);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            return false;
        }
    }

    private void continuePlay(Intent intent) {
        News news = findNews(intent);
        if (mediaPlayer != null && (news == null || news.equals(playingNews) || playingNews == null)) {
            pausedByUser = false;
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                handler.post(progressRunnable);
            }
        } else if (news != null) {
            // the player was let go (the service was stopped meanwhile): play the story again
            playNews(news);
        }
    }

    private void pause() {
        pausedByUser = true;
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        sendProgress();
    }

    private void rewind() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
        }
        sendProgress();
    }

    private void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void sendProgress() {
        int progress = 0;
        if (mediaPlayer != null && prepared) {
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                progress = (int) (mediaPlayer.getCurrentPosition() * 100L / duration);
            }
        }
        Intent intent = new Intent(BROADCAST_CURRENT_PROGRESS);
        intent.putExtra(EXTRA_CURRENT_POSITION, progress);
        sendBroadcast(intent);
    }

    private void hideLoading() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TDVConstants.BROADCAST_READSPEAKER_HIDE));
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "release(), " + e.toString());
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        releasePlayer();
        hideLoading();
        super.onDestroy();
    }
}
