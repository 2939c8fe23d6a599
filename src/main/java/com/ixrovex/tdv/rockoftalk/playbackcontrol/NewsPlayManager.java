/*
 * Coordinates news audio playback. It keeps the playlist as a map of stories sorted by play order,
 * picks which story is current, and hands stories to a shared NewsPlayer that does the actual
 * playing. Play, pause, next, previous and rewind update the current story and the play state,
 * then reach the listener sets, the notification, the audio-focus helper and the lock-screen
 * remote control. The player reports back through onNewsPlayComplete and onNewsPlayError, which
 * play a story's remaining audio or advance. initMap and notifyLoadDataDone rebuild the list from
 * the content provider, addMoreIftheEnd fetches more stories in the background, and insertions
 * keep map and table in step by rewriting each story's newsOrder.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.fragments.NewsDetailFragment;
import com.ixrovex.tdv.rockoftalk.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.model.NEWSProjection;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.utils.MusicPlayerFocusHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.RemoteControlClientManager;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Listens for connectivity, so a soft pause caused by a lost network can resume when the
 * connection returns.
 */
public class NewsPlayManager implements NewsPlayNetworkManager.ConnectivityListener {

	private static final String TAG = NewsPlayManager.class.getSimpleName();

	/**
	 * Load-done, next and last listeners are kept in lists, so registering one twice delivers each
	 * event twice; the play-state, current-news, progress and edge listeners are kept in sets and
	 * are held once.
	 */
	private List<LoadDataDoneListener> categoryChangeListenerList;
	private List<NextNewsChangeListener> nextNewsChangeListenerList;
	private List<LastNewsChangeListener> lastNewsChangeListenerList;
	private Set<PlayStateChangeListener> playStateChangeListenerSet;
	private Set<CurrentNewsChangeListener> currentNewsChangeListenerSet;
	private Set<PlayProgressChangeListener> playProgressChangeListenerSet;
	private Set<NewsEdgeListener> newsEdgeListenerSet;

	private Context context;
	private String currentCategory;
	private News currentNews;
	/**
	 * Default lock-screen art, decoded from the bg_news drawable on first use and reused whenever
	 * a story has no cached photo.
	 */
	private Bitmap mDefaultLockScreenBitmap;

	private NewsPlayer newsPlayer;
	/**
	 * Counters that start at 0 and change only through the increment and reset methods near the
	 * end of the class.
	 */
	private int newsPlayCount;
	private int audioTipIndex;
	private NewsPlayState newsPlayState;
	private GreetingManager greetingManager;
	/**
	 * Set from outside through setPlayingNews; playNews() compares it with currentNews to choose
	 * between resuming and starting over.
	 */
	private News playingNews;
	/**
	 * When true and the current story is the last one, previous and rewind send returnBackFromEnd
	 * to the edge listeners instead of moving.
	 */
	private boolean isShowReloadPicture;

	/**
	 * Maps each play mode to its player. The table is static, so every NewsPlayManager in the
	 * process shares the same NewsSequencePlayer. Only SEQUENCE has an entry, so any other mode
	 * looks up null.
	 */
	private static final Map<NewsPlayMode, NewsPlayer> PLAYER_CHOOSER = new HashMap<NewsPlayMode, NewsPlayer>();

	static {
		PLAYER_CHOOSER.put(NewsPlayMode.SEQUENCE, new NewsSequencePlayer());
	}

	/**
	 * Read by the handler: a notification story starts playing only when audio is already on and
	 * this flag is set.
	 */
	public boolean isInitiatedbyUser = false;

	public boolean playedWeatherInitially = false;

	public boolean playedTrafficInitially = false;

	/**
	 * Keeps showAlert from stacking dialogs; it is cleared again only by the dialog's OK button.
	 */
	private boolean isAlertAlreadyShown = false;

	private NewsPlayMode playMode = NewsPlayMode.SEQUENCE;

	private boolean isLoadingData;

	public boolean isLiveRadioMode = false;

    private boolean isNativePhoneGoing;

	/**
	 * Lock held by initMap while it clears and refills the map.
	 */
	final Object mutex = new Object();

	/**
	 * Keys compare by newsOrder alone, so two keys with the same order are equal whatever their
	 * ids. For example, keys (a, 10) and (b, 10) are one key, and putting b replaces a. Every
	 * lookup therefore needs the right order.
	 */
	private SortedMap<NewsIdOrder, News> newsMap = Collections.synchronizedSortedMap(new TreeMap<NewsIdOrder, News>(new Comparator<NewsIdOrder>() {
		@Override
		public int compare(NewsIdOrder lhs, NewsIdOrder rhs) {
			return lhs.newsOrder < rhs.newsOrder ? -1 : (lhs.newsOrder > rhs.newsOrder ? 1 : 0);
		}
	}));

	/**
	 * Set by registerUpdateViewPager; both pager update methods do nothing while it is null.
	 */
	private UpdateViewPager mUpdateViewPager;
	private static final int WHAT_UPDATE_VIEW_PAGER = 1;

    /**
     * Asks the application to reschedule quick updates; playNews() and playNextNews() send it when
     * timers were paused.
     */
    private static final int WHAT_SCHEDULE_QUICK_UPDATES = 2;
	/**
	 * Story opened from a push, email or GCM message. notifyLoadDataDone places it first and the
	 * handler makes it current.
	 */
	private News notificationNews;

	/**
	 * While either flag is set, playNews(String, long) plays nothing. They change only through
	 * their setters.
	 */
	private boolean isWeatherologyPlaying;
	private boolean isXappAdPlaying;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates this manager.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (WHAT_UPDATE_VIEW_PAGER == msg.what) {
				setCurrentNews(notificationNews, true);
				// The notification story becomes current in every case, but it starts only when
				// audio is already playing and the user started the session.
				if (isPlaying() && isInitiatedbyUser) {
					playNews(notificationNews.id, notificationNews.newsOrder);
				}
				updateViewPager();
				// Drops any further queued view-pager messages, so several sends before this runs
				// collapse into one update.
				mHandler.removeMessages(WHAT_UPDATE_VIEW_PAGER);
			} else if (msg.what == WHAT_SCHEDULE_QUICK_UPDATES) {
				NewsPlayApplication.getInstance().scheduleQuickUpdates();

			}
		}
	};

	public String lastCheckedNewsId = null;

	/**
	 * AddMoreNewsThread sets this true around its fetch. While it is true, playNextNews does
	 * nothing and addMoreIftheEnd starts no new task.
	 */
	private boolean isAddMoreNewsProcessing;
	private QuickUpdateManager quickUpdateManager;
	private ExecutorService mExecutorService;
	/**
	 * Future of the last submitted fetch. A new fetch cancels it with interruption if it is still
	 * pending.
	 */
	private Future<?> addMoreNewsSubmit;
	private AddMoreNewsThread addMoreNewsThread;

	private VideoAdManager videoAdManager;

	/**
	 * Starts in state NONE with both counters at 0. setNewsPlayState notifies the play-state set
	 * here, but that set is still empty.
	 */
	public NewsPlayManager(Context context) {
		super();
		this.context = context;
		// playMode is SEQUENCE at this point, so the player is the shared NewsSequencePlayer.
		this.newsPlayer = getNewsPlayer(playMode);
		this.categoryChangeListenerList = new ArrayList<LoadDataDoneListener>();
		this.nextNewsChangeListenerList = new ArrayList<NextNewsChangeListener>();
		this.lastNewsChangeListenerList = new ArrayList<LastNewsChangeListener>();
		this.playStateChangeListenerSet = new HashSet<PlayStateChangeListener>();
		this.currentNewsChangeListenerSet = new HashSet<CurrentNewsChangeListener>();
		this.playProgressChangeListenerSet = new HashSet<PlayProgressChangeListener>();
		this.newsEdgeListenerSet = new HashSet<NewsEdgeListener>();
		this.newsPlayCount = 0;
		this.audioTipIndex = 0;
		greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
		setNewsPlayState(NewsPlayState.NONE);
		quickUpdateManager = new QuickUpdateManager();
		videoAdManager = new VideoAdManager();
	}

	/**
	 * Starts or resumes playback from whatever is current. With no current story it resumes a
	 * playing greeting or else starts the first story in the map. When the current story is
	 * already in the player it continues. Otherwise it restarts the current story from progress 0.
	 */
	public synchronized void playNews() {

		// Clears softPause, which onConnectionEstablished reads to decide whether a network pause
		// should resume.
		NewsPlayApplication.softPause = false;

		Log.i(TAG, "playNews()");

        // If the application paused its timers, quick updates are rescheduled through the handler
        // and the flag is cleared, so this happens once per pause.
        if (NewsPlayApplication.timersPaused) {
            if(mHandler!=null) {
                mHandler.sendEmptyMessage(WHAT_SCHEDULE_QUICK_UPDATES); //Resume quick updates
            }
            NewsPlayApplication.timersPaused = false;
        }


		// A push or email launch counts as used up on the first play, so both application flags
		// are cleared here.
		if (NewsPlayApplication.isFromPushOrEmail) {
			Log.d(TAG, "Setting push or email flag to false");
			NewsPlayApplication.isFromPushOrEmail = false;
			if (NewsPlayApplication.newLaunch) {
				NewsPlayApplication.newLaunch = false;
			}
		}

		if(currentNews==null) {
			Log.d(TAG, "Current news is null");
			// The greeting branch returns before registerLockScreen, so lock-screen metadata stays
			// as it was.
			if (null != greetingManager && greetingManager.isGreetingPlaying()) {
				greetingManager.playGreeting();
				return;
        	} else {
				// getNewsList copies the map in order, so index 0 holds the lowest newsOrder.
				List<News> newsList = getNewsList();

				if (newsList == null || newsList.isEmpty()) {
					// News is empty, just return
					return;
				} else {
					// currentNews is assigned directly, so current-news listeners hear nothing
					// here; only progress listeners are told.
					currentNews = newsList.get(0);
			        playNews(currentNews.id, currentNews.newsOrder);
			        notifyPlayProgressChange();
				}
			}
		} else if (currentNews.equals(playingNews)) {

			// playingNews is the story the player holds, so an equal current story resumes where
			// it paused rather than restarting.
			Log.d(TAG, "continue playing news");
			continuePlayNews();
		} else {
			Log.d(TAG, "play news not null");
			// PLAY is set before playNews(String, long) passes the manager's state to
			// onPlayStateChange, so that call requests audio focus.
			setNewsPlayState(NewsPlayState.PLAY);
			playNews(currentNews.id, currentNews.newsOrder);

			// Progress resets after the call, so the progress listeners told next see the
			// restarted story at 0.
			currentNews.setProgress(0);
			notifyPlayProgressChange();
		}

		// Runs after the state change, so the lock screen shows the playing state.
		registerLockScreen();
	}

	/**
	 * Pushes the current story's headline, author, artwork and play state to
	 * RemoteControlClientManager and registers the remote control; it sets no metadata when
	 * currentNews is null. Artwork is the first entry of the ';'-separated photosString. A
	 * disc-cached file is decoded at once. Otherwise the default bitmap is pushed now and the
	 * image loader's callback pushes the downloaded one later.
	 */
	public void registerLockScreen() {

        Bitmap bm = null;
        if (currentNews != null && !TextUtils.isEmpty(currentNews.photosString)) {
            // For example "a.jpg;b.jpg" uses only a.jpg; the other photos are ignored.
            String[] split = currentNews.photosString.split(";");
            if (split != null && split.length != 0) {
                try {
                    DiscCacheAware discCacheAware = ImageLoader.getInstance().getDiscCache();
                    String first = split[0];
                    if (!TextUtils.isEmpty(first)) {
                        File f = discCacheAware.get(first);
                        if (f != null) {
                            bm = BitmapFactory.decodeFile(f.getPath());
                        } else {
                            // This call is asynchronous, so bm stays null here and the default
                            // bitmap is pushed below before this callback replaces it.
                            ImageLoader.getInstance().loadImage(first, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    Log.d(TAG, "onLoadingStarted: " + s);
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    Log.d(TAG, "onLoadingFailed: " + s + "; failReason: " + failReason.toString());
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    try {
                                        Log.d(TAG, "onLoadingComplete: " + s);
                                        // Headline, author and play state are read when loading
                                        // completes, so they describe whichever story is current
                                        // at that moment.
                                        RemoteControlClientManager.getInstance().setMetadata(bitmap, currentNews.headline, currentNews.author, isPlaying()
                                                                                                                                                     ? RemoteControlClient.PLAYSTATE_PLAYING
                                                                                                                                                     :
                                                                                                                                                             RemoteControlClient.PLAYSTATE_PAUSED);
                                        RemoteControlClientManager.getInstance().registerRemoteControl();
                                    } catch (Exception e) {
                                        Log.e(TAG, "onLoadingComplete error");
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    Log.d(TAG, "onLoadingCancelled: " + s);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }

        // Decoded once and reused across calls; it is decoded again only after it has been
        // recycled.
        if (mDefaultLockScreenBitmap == null || mDefaultLockScreenBitmap.isRecycled()) {
            mDefaultLockScreenBitmap = readBitMap(context, R.drawable.bg_news);
        }

        if (null == bm) {
            bm = mDefaultLockScreenBitmap;
        }
        try {
            if (currentNews != null) {
                RemoteControlClientManager.getInstance().setMetadata(bm, currentNews.headline, currentNews.author, isPlaying()
                                                                                                                             ? RemoteControlClient.PLAYSTATE_PLAYING
                                                                                                                             : RemoteControlClient.PLAYSTATE_PAUSED);
                RemoteControlClientManager.getInstance().registerRemoteControl();
            }
        } catch (Exception e) {
            Log.e(TAG, "registerLockScreen(), " + e.toString());
        }
	}

	/**
	 * Decodes a raw resource with RGB_565, which takes 2 bytes per pixel instead of the 4 of
	 * ARGB_8888, halving the memory of the default art. The stream is closed in finally whether
	 * decoding succeeds or throws, and a close failure is ignored.
	 */
	private Bitmap readBitMap(Context context, int resId){
	BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    try {
	        return BitmapFactory.decodeStream(is,null,opt);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            // ignore
	        }
	    }
	}

	/**
	 * Plays one story found by its key unless a weather segment or an ad is marked playing. It
	 * stops any greeting first, prepares the story's audio resources according to whether the
	 * category changed, hands it to the player with true, and records the play state on the story.
	 */
	public void playNews(String newsId, long newsOrder) {

		if (! isWeatherologyPlaying() && !isXappAdPlaying()) {
			if (TextUtils.isEmpty(newsId) || newsOrder < Long.MIN_VALUE) {
				Log.e(TAG, "playNews() -> The news id or order is empty...");
				return ;
			}

			if (greetingManager != null && greetingManager.isGreetingPlaying()) {
				greetingManager.stopGreeting();
			}

			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsOrder = newsOrder;
			newsIdOrder.newsId = newsId;

			// The lookup matches on newsOrder alone because the comparator ignores the id, so a
			// wrong order finds another story or none.
			News news = newsMap.get(newsIdOrder);
			if (news == null) {
				Log.w(TAG, "playNews() -> The news is empty...");
				return ;
			}

			// Set the first resource for each news
			if (TextUtils.isEmpty(currentCategory)) {
				// Entering a category, either the first one or a different one, calls
				// addSegmentVoice. Staying in the same category only resets the resource play
				// state through reInitResourcePlayState.
				news.addSegmentVoice();
			} else if (!currentCategory.equals(news.displayCategory)) {
				news.addSegmentVoice();
			} else {
	        	news.reInitResourcePlayState();
			}

			// Recorded after the check, so the next play compares against this story's category.
			currentCategory = news.displayCategory;
			newsPlayer.playNews(news, true);

			// Passes the manager's current state, which need not be PLAY; onPlayStateChange
			// requests audio focus only for PLAY.
			onPlayStateChange(newsIdOrder.newsId, newsIdOrder.newsOrder, newsPlayState);

			registerLockScreen();
		} else {
			Log.i(TAG, "weatherology or xapp playing ,don't play news");
		}
	}

	/**
	 * Hands a file path straight to the player; the current story, the state and the listeners
	 * stay unchanged.
	 */
	public void playSingleFile(String filePath) {
		newsPlayer.playSingleFile(filePath);
	}

	/**
	 * Starts a background add-more fetch at most once per news that is last in the map. It runs
	 * only when the now-playing preference is "brand" or "Conservative Politics News", the name
	 * NewsHelper stores for this brand's channel.
	 */
	public void addMoreIftheEnd(News news) {

		// Once a story has triggered a fetch, or been reached while one was running, later calls
		// for the same id return here.
		if (news.id != null && news.id.equals(lastCheckedNewsId)) {
			// this news was already checked, don't launch another add more task
			return ;
		}

		if (!isTheEnd(news)) {
			return ;
		}

		// Marked before the running check, so a story reached while a fetch is running does not
		// try again on later calls.
		lastCheckedNewsId = news.id;

		if (isAddMoreNewsProcessing) {
			Log.i(TAG, "add more is running");
		} else {
			// A previous fetch that is still pending is cancelled with interruption, and its
			// executor is shut down before a new one is made.
			if (addMoreNewsSubmit != null && !addMoreNewsSubmit.isCancelled() && !addMoreNewsSubmit.isDone()) {
				boolean cancel = addMoreNewsSubmit.cancel(true);
				Log.i(TAG, "=========cancel add more news task ,cancel= " +cancel);
				addMoreNewsSubmit = null;
				if (mExecutorService != null) {
                    mExecutorService.shutdown();
                    mExecutorService = null;
                }
			}

			// Each fetch gets its own single-thread executor, and any leftover one is shut down
			// first.
			isAddMoreNewsProcessing = false;
			if (mExecutorService != null) {
				mExecutorService.shutdown();
				mExecutorService = null;
			}

			String nowPlaying = SharedPreferenceHelper.getNowPlayingPreference(context);
			if ("brand".equalsIgnoreCase(nowPlaying) || "Conservative Politics News".equalsIgnoreCase(nowPlaying)){
				// AddMoreNewsThread is submitted as a Runnable, so its run executes on the
				// executor's worker; the Thread object itself is not started.
				addMoreNewsThread = new AddMoreNewsThread();
				mExecutorService = Executors.newSingleThreadExecutor();
				addMoreNewsSubmit = mExecutorService.submit(addMoreNewsThread);
			}
		}
	}

	/**
	 * Resumes the current story in the player, marks the manager PLAY, refreshes the notification
	 * and records PLAY on the story. It does nothing when no story is current.
	 */
	public void continuePlayNews() {
		if (currentNews == null) {
			Log.e(TAG, "continuePlayNews() -> current news is empty...");
			return ;
		}

		newsPlayer.continuePlayNews(currentNews);
		setNewsPlayState(NewsPlayState.PLAY);

		NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);	//Update notification
		onPlayStateChange(currentNews.id, currentNews.newsOrder, NewsPlayState.PLAY);
	}

	/**
	 * Stops quick updates, records the pause time, reports a listener burst in the background,
	 * then pauses either the greeting or the current story. With no current story, the first story
	 * in the map is made current and paused, so a later resume has a target.
	 */
	public void pauseNews() {

		// Cancel all ongoing quick updates.

		NewsPlayApplication.getInstance().cancelQuickUpdates();

		//Record Timestamp of pause

		SharedPreferences preference = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
		// commit writes synchronously, so the timestamp is stored before playback pauses.
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("pauseTimeStamp", System.currentTimeMillis());
		Log.d(TAG, "Timestamp recorded: " + String.valueOf(System.currentTimeMillis()));
		editor.commit();


		//Send sync request with timestamps


		if (NewsPlayApplication.getInstance().getListenerBurstArray() == null) {
			// The burst array is created on first use, and each pause appends its timestamp as a
			// string before the request thread starts.
			NewsPlayApplication.getInstance().createListenerBurstArray();
		}
		NewsPlayApplication.getInstance().getListenerBurstArray().add(String.valueOf(System.currentTimeMillis()));

		// Each pause starts a new thread for the request, so the network call stays off the
		// caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ListenerBurstRequest burstRequest = new ListenerBurstRequest();
				burstRequest.sendBurstRequest();
			}
		}).start();

		// A playing greeting is paused in place of the story, and state, notification and lock
		// screen are left alone on this path.
		if (null != greetingManager && greetingManager.isGreetingPlaying()) {
			greetingManager.pauseGreeting();
		} else {
			if (currentNews == null) {
				Log.w(TAG, "pauseNews() -> current news is empty...");
				if (newsMap == null || newsMap.isEmpty()) {
					Log.w(TAG, "pauseNews() -> newsMap is empty...");
					return ;
				} else {
					// firstKey is the lowest newsOrder, so the top of the playlist becomes
					// current, with listeners notified.
					setCurrentNews(newsMap.get(newsMap.firstKey()), true);
				}
			}

			getNewsPlayer().pauseNews(currentNews);
			// PAUSE is set after the player pauses; the notification, the story's own state and
			// the lock screen then follow it.
			setNewsPlayState(NewsPlayState.PAUSE);

			NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);	//Update notification
			onPlayStateChange(currentNews.id, currentNews.newsOrder, NewsPlayState.PAUSE);

			registerLockScreen();
		}
	}

	/**
	 * Restarts the current story unless a greeting is playing. At the last story with the reload
	 * picture shown, it tells the edge listeners to go back instead. A current story that is not
	 * the one in the player is left unchanged.
	 */
	public void rewindNews() {

		if (null != greetingManager && greetingManager.isGreetingPlaying()) {
			return ;
		}

		if (currentNews == null) {
			Log.w(TAG, "rewindNews() -> current news is empty...");
			return ;
		}

		if ( isTheEnd(currentNews) && isShowReloadPicture) {
			notifyReturnBackFromEnd();
		} else {
			if(currentNews.equals(playingNews)) {
				getNewsPlayer().rewindNews(currentNews);
				notifyPlayProgressChange();
			}
		}
	}

	/**
	 * Advances to the story after the current one and returns it, or returns null when nothing
	 * advanced.
	 */
	public synchronized News playNextNews(boolean needNotify) {

		News nextNews = null;

        if (NewsPlayApplication.timersPaused) {
            if(mHandler!=null) {
                mHandler.sendEmptyMessage(WHAT_SCHEDULE_QUICK_UPDATES); //Resume quick updates
            }
            NewsPlayApplication.timersPaused = false;
        }

        // The ad is asked only where the main screen shows it over NewsDetailFragment; the news waits
        // until it is done (its xappDoneReceiver plays it, and the quick updates with it). The car's
        // NewsDetailBoschFragment plays nothing on after an ad, so there the news goes straight on.
        Activity screen = NewsPlayApplication.getInstance().getCurrentActivity();
        if (BrandUtils.isNewsABQ() && screen instanceof MainActivity && ((MainActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsDetailFragment) {
            pauseNews();
            ((MainActivity) screen).onCreateAd();
        }

		// While an add-more fetch runs, the call returns null without touching the greeting or the
		// player.
		if (!isAddMoreNewsProcessing) {
			// Pressing next during a greeting only ends the greeting. If no story is current, the
			// first one starts, and null is returned in both cases.
			if (null != greetingManager && greetingManager.isGreetingPlaying()) {
				greetingManager.stopGreeting();
				if (currentNews == null) {
					List<News> newsList = getNewsList();
					if (newsList == null || newsList.isEmpty()) {
						return null;
					}
					currentNews = newsList.get(0);
					playNews(currentNews.id, currentNews.newsOrder);
					notifyPlayProgressChange();
				}

				return null;
			}

			// At the last story the edge listeners get toEnd and playback pauses instead of
			// wrapping round.
			if (isTheEnd(currentNews)) {
				notifyToEndNews();
				pauseNews();
				return null;
			}

			// The player decides which story is next; a null result is only logged and returned.
			nextNews = getNewsPlayer().getNextNews();

			if (nextNews == null) {
				Log.e(TAG, "playNextNews()--> next news is null");
			} else {
				// Set the first resource for each news
				if (TextUtils.isEmpty(currentCategory)) {
					// A category change calls addSegmentVoice and records the new category. Here
					// categories are compared ignoring case, and a story in the same category gets
					// initResourceList.
					nextNews.addSegmentVoice();
					currentCategory = nextNews.displayCategory;
				} else if (!currentCategory.equalsIgnoreCase(nextNews.displayCategory)) {
					nextNews.addSegmentVoice();
					currentCategory = nextNews.displayCategory;
				} else {
					nextNews.initResourceList();
				}
				getNewsPlayer().playNextNews(nextNews, needNotify);
			}
		}

		return nextNews;
	}

	/**
	 * Moves to the previous story. It returns null without moving when a greeting plays, when the
	 * current story is first (edge listeners get toFirst), or when the last story is shown with
	 * the reload picture (they get returnBackFromEnd).
	 */
	public synchronized News playLastNews(boolean notify) {

		if (greetingManager != null && greetingManager.isGreetingPlaying()) {
			return null;
		}

        if (isTheFirst(currentNews)) {
			notifyToFirstNews();
			return null;
		}

		if (isTheEnd(currentNews) && isShowReloadPicture) {
			notifyReturnBackFromEnd();
			return null;
		}

		// The previous story comes from the player and is prepared the same way as in playNextNews
		// before the player's playLastNews runs.
		News lastNews = getLastNews();

		if (lastNews == null) {
			Log.e(TAG, "playLastNews()--> last news is null");
		} else {
			// Set the first resource for each news
			if (TextUtils.isEmpty(currentCategory)) {
				lastNews.addSegmentVoice();
				currentCategory = lastNews.displayCategory;
			} else if (!currentCategory.equalsIgnoreCase(lastNews.displayCategory)) {
				lastNews.addSegmentVoice();
				currentCategory = lastNews.displayCategory;
			} else {
				lastNews.initResourceList();
			}
			getNewsPlayer().playLastNews(lastNews, notify);
		}

		return lastNews;
	}

	public synchronized News getCurrentNews() {
		return currentNews;
	}

	/**
	 * Replaces the current story only when it differs by equals, so listeners are not told twice
	 * about the same story; passing null clears it without notifying.
	 */
	public synchronized void setCurrentNews(News currentNews, boolean notify) {
		if (currentNews != null) {
			Log.d(TAG, "setCurrentNews(), news: " + currentNews.headline + "; notify: " + notify);
			if (!currentNews.equals(this.currentNews)) {
				this.currentNews = currentNews;
				if (notify) {
					notifyCurrentNewsChange();
				}
			}
		} else {
			this.currentNews = null;
			Log.i(TAG, "set current to null");
		}
	}

	/**
	 * Delegates to the player, unlike getNextNews(News), which walks the ordered list.
	 */
	public News getNextNews() {
		return newsPlayer.getNextNews();
	}

    /**
     * Returns the story after the given one in map order, or null when the given one is null,
     * absent or last. For a list [a, b, c], b gives c and c gives null.
     */
    public News getNextNews(News currentNews) {
        News nextNews = null;

        if (null != currentNews) {
            List<News> newsList = getNewsList();
            if (null != newsList && !newsList.isEmpty()) {
                int index = newsList.indexOf(currentNews);
                if (index != -1 && index != newsList.size() - 1) {
                    index += 1;
                    if (index >= 0 && index < newsList.size()) {
                        nextNews = newsList.get(index);
                    }
                }
            }
        }

        return nextNews;
    }

    /**
     * Collects up to number stories after the given one and returns fewer near the end. With 5
     * stories, current at index 3 and number 3, only index 4 is added. Returns null for an empty
     * map, and an empty list when the story is null or absent.
     */
    public List<News> getNextNewsList (News currentNews, int number) {
        List<News> list = getNewsList();
        List<News> newsList = new ArrayList<News>();
        if (null != list && !list.isEmpty()) {
            if (null != currentNews) {
                int index = list.indexOf(currentNews);
                if (index != -1) {
                    for (int i = 0; i < number; i++) {
                        if (index + i + 1 < list.size())
                        newsList.add(list.get(index + i + 1));
                    }
                }
            }
        } else {
            newsList = null;
        }

        return newsList;
    }

	public News getLastNews() {
		return newsPlayer.getLastNews();
	}

	/**
	 * Returns a new list copied from the map's values in newsOrder order, so changing the list
	 * leaves the map as it was.
	 */
	public ArrayList<News> getNewsList() {
        Log.d(TAG, "News map values:" + String.valueOf(newsMap.size()));
		return new ArrayList<News>(newsMap.values());
	}

	/**
	 * Shows the end-of-playlist dialog, at most one at a time, until its OK button is pressed. It
	 * uses a system-alert window type, so it can appear from a non-Activity context. Any failure
	 * is printed and swallowed.
	 */
	public void showAlert() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("End of playlist. \nPlease check back in a few minutes.");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							isAlertAlreadyShown = false;
						}
					});
			AlertDialog dialog = builder.create();

			// Here we need to set type of System Alert Dialog i.e.
			// LayoutParams.TYPE_SYSTEM_ALERT
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(false);
			try {
				// While the MySpin SDK reports a connection, the dialog is registered with it
				// before being shown.
				if (MySpinServerSDK.sharedInstance().isConnected()) {
					MySpinServerSDK.sharedInstance().registerDialog(dialog);
				}
			} catch (MySpinException e) {
				Log.e("NewsPlayNetworkManager", "showEndAlertDialog(), " + e.toString());
			}
			// here we call dialog show() method
			if (!isAlertAlreadyShown) {
				dialog.show();
				isAlertAlreadyShown = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a story from the map and the news table. Empty ids and orders of 0 or less are
	 * ignored. If the story is current, playback first moves to the player's next story, without
	 * current-news notification.
	 */
	public void deleteNewsByNewsId(String id, long orderId) {
		if (TextUtils.isEmpty(id) || orderId <= 0) {
			return;
		}

		NewsIdOrder newsIdOrder = new NewsIdOrder();
		newsIdOrder.newsOrder = orderId;
		newsIdOrder.newsId = id;

		// 2) if delete current news
		if (currentNews != null && id.equals(currentNews.id)) {
			// Looked up before the removal below, while the deleted story is still in the map.
			News nextNews = newsPlayer.getNextNews();
			if (nextNews != null) {
				setCurrentNews(nextNews, false);
				playNews(nextNews.id, nextNews.newsOrder);

			} else {
				Log.e(TAG, "detele current news ,turn to next news error ,as next news is empty");
			}

			notifyPlayProgressChange();
		}

		// 1) delete it from newsMap;
		newsMap.remove(newsIdOrder);

		// 3) delete it from the database
		context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, ""), NewsPlayDBStore.NewsTable.ID + " = ? ", new String[]{id});
	}

	/**
	 * Swaps one story for another in the map only; the news table is not written. The new story's
	 * resources are initialised, and it is stored under its own order, which may place it
	 * elsewhere in the list.
	 */
	public void replaceNewsByNewsId(News oldNews, News newNews) {

		if (oldNews == null || newNews == null || newsMap == null) {
			return;
		}

		try {
			NewsIdOrder old_newsNewsIdOrder = new NewsIdOrder();
			old_newsNewsIdOrder.newsId = oldNews.id;
			old_newsNewsIdOrder.newsOrder = oldNews.newsOrder;

			NewsIdOrder new_newsIdOrder = new NewsIdOrder();
			new_newsIdOrder.newsId = newNews.id;
			new_newsIdOrder.newsOrder = newNews.newsOrder;

			if (newsMap.containsKey(old_newsNewsIdOrder)) {
				newsMap.remove(old_newsNewsIdOrder);
			}

			newNews.initResourceList();
			newsMap.put(new_newsIdOrder, newNews);

		} catch (Exception e) {
			Log.e(TAG, "replaceNewsByNewsId() : " + (e != null ? e.getMessage() : "exception is empty"));
		}
	}

	/**
	 * Sets hasDuplicateArticles on the instance held in the map, found by the given story's order.
	 * Nothing is written to the database.
	 */
	public void setSimilarNewsStatus(News news, boolean likeStatus) {
		if (newsMap != null) {
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsId = news.id;
			newsIdOrder.newsOrder = news.newsOrder;
			News newsInMap = newsMap.get(newsIdOrder);
			if (newsInMap != null) {
				newsInMap.hasDuplicateArticles = likeStatus;
			}
		}
	}

	/**
	 * Replaces the whole map with the given list while holding the map's own lock, so other
	 * synchronized map calls wait until it is rebuilt. Stories are stored as given, without
	 * initResourceList, and two stories with the same newsOrder keep only the later one.
	 */
	public void reloadNews(ArrayList<News> newsArrayList) {
		synchronized (newsMap) {
			if (newsMap != null) {
				if(!newsMap.isEmpty())
					newsMap.clear();
			}

			for (News tdvNews : newsArrayList) {
				NewsIdOrder newsIdOrder = new NewsIdOrder();
				newsIdOrder.newsOrder = tdvNews.newsOrder;
				newsIdOrder.newsId = tdvNews.id;
				newsMap.put(newsIdOrder, tdvNews);
			}
		}
	}

	/**
	 * Starts the lowest-ordered story. Its resources are initialised, it becomes current without
	 * notification, and it goes to the player with true. Manager state, category and lock screen
	 * are not updated here.
	 */
	public void playFirstNews() {
		Log.i(TAG, "playFirstNews()");
		if (newsMap != null && !newsMap.isEmpty()) {
			News news = newsMap.get(newsMap.firstKey());
			if (news != null) {
		        news.initResourceList();
				currentNews = news;
		        getNewsPlayer().playNews(news , true);
			}
		}
	}

	/**
	 * Adds fetched stories whose order is not already a key, initialising their resources first.
	 * Listeners get the size of the incoming list, which still counts stories skipped as
	 * duplicates, and a null list reports 0.
	 */
	public void addNewsByArrayNews(ArrayList<News> newsArrayList) {
		if(newsMap != null){
			if (newsArrayList != null) {
				for (News tdvNews : newsArrayList) {
					NewsIdOrder newsIdOrder = new NewsIdOrder();
					newsIdOrder.newsOrder = tdvNews.newsOrder;
					newsIdOrder.newsId = tdvNews.id;
					if (!newsMap.containsKey(newsIdOrder)) {
				        tdvNews.initResourceList();
						newsMap.put(newsIdOrder, tdvNews);
					}
				}

				Log.i(TAG, "add more data done ,notify changes, newsArrayList="+ newsArrayList.size());
				notifyAddMoreDataDone(newsArrayList.size());

			} else { // could be an interrupt for new push notifications or new email news
				notifyAddMoreDataDone(0);
			}
		}
	}

	/**
	 * Adds one story if its order is not already a key; initResourceList runs on it either way.
	 */
	public void addNewsToMap (News news) {

		if (news != null && newsMap != null) {
            NewsIdOrder newsIdOrder = new NewsIdOrder();
            newsIdOrder.newsOrder = news.newsOrder;
            newsIdOrder.newsId = news.id;
            news.initResourceList();
            if (!newsMap.containsKey(newsIdOrder)) {
                newsMap.put(newsIdOrder, news);
            }
		}
	}

	/**
	 * Returns the position in map order found with News.equals, or -1 for a null story, an empty
	 * map or a story that is absent.
	 */
	public int getNewsIndex(News news) {

		if (news == null) {
			return -1;
		}

		List<News> newsList = getNewsList();
		if (newsList == null || newsList.isEmpty()) {
			return -1;
		}

		return newsList.indexOf(news);

	}

	/**
	 * Looks the story up by key. Keys compare by order only, so the id is checked for emptiness
	 * but is not matched.
	 */
	public News getNewsById(String id, long order) {

		if (StringUtils.isEmpty(id) || order < Long.MIN_VALUE) {
			return null;
		}

		News news = null;
		NewsIdOrder newsIdOrder = new NewsIdOrder();
		newsIdOrder.newsId = id;
		newsIdOrder.newsOrder = order;

		news = newsMap.get(newsIdOrder);

		return news;
	}

	/**
	 * whether the current screen is the end news
	 */
	public boolean isTheEnd(News currentNews) {

		// A story counts as last when its id matches the id under the highest key, ignoring case;
		// a null story or an empty map gives false.
		boolean isTheEnd = false;

		if (currentNews == null || newsMap == null || newsMap.isEmpty()) {
			return isTheEnd;
		}

		NewsIdOrder lastKey = newsMap.lastKey();
		if (lastKey != null) {
			Log.d(TAG, "Last key is:" + lastKey.toString());
		}

		if (currentNews.id != null && currentNews.id.equalsIgnoreCase(lastKey.newsId)) {
            isTheEnd = true;
		}

		return isTheEnd;
	}


	/**
	 * Mirror of isTheEnd for the lowest key. The story's id is compared directly, so the story
	 * needs a non-null id.
	 */
	public boolean isTheFirst(News currentNews) {

		boolean isFirst = false;

		if (currentNews == null || newsMap == null || newsMap.isEmpty()) {
			return isFirst;
		}

		NewsIdOrder firstkey = newsMap.firstKey();

		if (currentNews.id.equalsIgnoreCase(firstkey.newsId)) {
			isFirst = true;
		}

		return isFirst;
	}

	/**
	 * Records a play state on the stories themselves, and PLAY first requests audio focus. If the
	 * current story has this id, it alone takes the state. Otherwise PLAY or PAUSE goes to the
	 * story with that id and every other story in the map is reset to NONE, so only one shows as
	 * active. Any other state updates just the story under the given key.
	 */
	public void onPlayStateChange(String newsId, long newsOrder, NewsPlayState playState) {

		if(NewsPlayState.PLAY == playState){
			MusicPlayerFocusHelper.getInstance().requestAudioFocus(context);
		}else if(NewsPlayState.STOP == playState){
		}

		News currentNews = getCurrentNews();
		if (currentNews != null && currentNews.id.equals(newsId)) {
			currentNews.setState(playState);
		} else {
			if (playState == NewsPlayState.PLAY || playState == NewsPlayState.PAUSE) {
				for (News news : newsMap.values()) {
					if (news.id.equals(newsId)) {
						news.setState(playState);
					} else {
						news.setState(NewsPlayState.NONE);
					}
				}
			} else {
				NewsIdOrder newsIdOrder = new NewsIdOrder();
				newsIdOrder.newsId = newsId;
				newsIdOrder.newsOrder = newsOrder;
				News news = newsMap.get(newsIdOrder);

				if (news != null) {
					news.setState(playState);
				}
			}
		}
	}

	/**
	 * Handles the player finishing a story's audio. If the story is current and all its audio
	 * resources are done, a listen is reported and the next story plays. If resources remain, the
	 * story goes back to the player with false. A story that is not current is only marked STOP.
	 */
	public void onNewsPlayComplete(String newsId, long newsOrder) {
		Log.i(TAG, "onNewsPlayComplete ,newId=" + newsId + "; newsOrder=" + newsOrder);
		if (StringUtils.isEmpty(newsId) || newsOrder < Long.MIN_VALUE) {
			Log.w(TAG, "onNewsPlayComplete() -> The news id or order is empty...");
			return ;
		}

		if (currentNews == null) {
			// With no current story, the finished one is found by id so the completion can still
			// advance.
			currentNews = findNewsById(newsId);
		}

		if (currentNews != null && currentNews.id.equals(newsId)) {
			if (currentNews.isAllAudioResourcePlayCompleted()) {
				Log.d(TAG, "all resource about news had been played! news headline = " + currentNews.headline);
				//Sponsored news is reported as a quick update listen
				if (currentNews.displayCategory.contains("Sponsored")) {
					if (quickUpdateManager != null) {
						createQuickUpdateListenRequest(quickUpdateManager.getEntryFromMap("Sponsored"));
					}
				} else {
					createListenActionRequest(currentNews.id);
				}
				// Progress returns to 0 before moving on, so coming back to this story later
				// starts from the top.
				currentNews.setProgress(0);
				playNextNews(true);
			} else {
				newsPlayer.playNews(currentNews, false);
			}
		} else {
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsId = newsId;
			newsIdOrder.newsOrder = newsOrder;
			News news = newsMap.get(newsIdOrder);

			if (news != null) {
				news.setState(NewsPlayState.STOP);
			}
		}
	}

	/**
	 * Sends one screen-view hit for the current story, then logs a listen event, and sends nothing
	 * without a current story. The hit carries custom dimensions 1 to 9, 11 and 13. Dimensions 8
	 * and 11 are always set; the others are set only when their value is present.
	 */
	public void sendGoogleAnalytics () {
		Log.d(TAG, "sendGoogleAnalytics()...");
		if (currentNews == null) {
			Log.e(TAG, "current news is null don't send google analytics");
			return ;
		}

		Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
		if (currentNews != null && !TextUtils.isEmpty(currentNews.affiliateCode)) {
			screenViewBuilder.setCustomDimension(1, currentNews.affiliateCode);
		}
		if (currentNews != null && !TextUtils.isEmpty(currentNews.source)) {
			screenViewBuilder.setCustomDimension(2, currentNews.source);
		}
		if (currentNews != null && !TextUtils.isEmpty(currentNews.id)) {
			screenViewBuilder.setCustomDimension(3, currentNews.id);
		}
		if (currentNews != null && currentNews.affiliate != null) {
			screenViewBuilder.setCustomDimension(4, currentNews.affiliate);
		}
		if (currentNews != null && !TextUtils.isEmpty(currentNews.displayCategory)) {
			screenViewBuilder.setCustomDimension(5, currentNews.displayCategory);
		}
		if (currentNews != null && !TextUtils.isEmpty(currentNews.author)) {
			screenViewBuilder.setCustomDimension(6, currentNews.author);
		}
		if (currentNews != null && !TextUtils.isEmpty(currentNews.publishTime)) {
			screenViewBuilder.setCustomDimension(7, currentNews.publishTime);
		}
		screenViewBuilder.setCustomDimension(8, BrandPermission.partnerId);
		if (currentNews != null && !TextUtils.isEmpty(currentNews.voiceName)) {
			screenViewBuilder.setCustomDimension(9, currentNews.voiceName);
		}
		screenViewBuilder.setCustomDimension(11, BrandUtils.getBrandName());
		String userID = UserHelper.getCurrentUserID(context);
		if (!TextUtils.isEmpty(userID)) {
			// The user-id dimension is added only when a user id exists; otherwise the hit goes
			// without it.
			mTracker.send(screenViewBuilder.setCustomDimension(13, userID).build());
		} else {
			mTracker.send(screenViewBuilder.build());
		}
		// Enabled after the hit is sent, so it applies to later hits from this tracker.
		mTracker.enableAdvertisingIdCollection(true);

	    // When that brand check passes and the story is a full story, the action is
	    // "listen_fullstory"; other listens use "Listen". Both carry the value 100.
	    if (BrandUtils.isOklahoman() && currentNews.isOklahomanFullStory) {
			Log.d(TAG, "The Oklahoman Listen Full Story");
			TrackerUtil.onEvent(context,"NEWSSTORY","listen_fullstory",currentNews.id, 100L);
		} else {
			TrackerUtil.onEvent(context,"NEWSSTORY","Listen",currentNews.id, 100L);
		}
	}

	/**
	 * Reports a finished article listen on a new thread, only while online and when the brand
	 * permission allows listen signals.
	 */
	private void createListenActionRequest(final String currentNewsId) {
        if (NewsPlayNetworkManager.isConnected(context) && BrandPermission.sendListenSkipSignal()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, currentNewsId, "NEWSARTICLE", "Listen", "100", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
				}
			}).start();
		}
	}

	/**
	 * Sends the same report for a quick-update id whenever the device is online, without the brand
	 * permission check.
	 */
	private void createQuickUpdateListenRequest(final String id) {
		if (NewsPlayNetworkManager.isConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, id, "QUICKUPDATE", "Listen", "100", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
				}
			}).start();
		}
	}

	/**
	 * Treats a player error like a completion but reports no listen and keeps progress: the
	 * current story either advances or retries its remaining resources.
	 */
	public void onNewsPlayError(String newsId, long newsOrder) {
		Log.i(TAG, "onNewsPlayError ,newId=" + newsId + "; newsOrder="+ newsOrder);
		if (StringUtils.isEmpty(newsId) || newsOrder < Long.MIN_VALUE) {
			Log.w(TAG, "onNewsPlayError() -> The news id or order is empty...");
			return ;
		}

		News currentNews = getCurrentNews();
		if (currentNews != null && currentNews.id.equals(newsId)) {
			// Error occur , check to see if all resource had been played
			if (currentNews.isAllAudioResourcePlayCompleted()) {
				playNextNews(true);
			} else {
				newsPlayer.playNews(currentNews, false);
			}
		} else {
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsId = newsId;
			newsIdOrder.newsOrder = newsOrder;
			News news = newsMap.get(newsIdOrder);

			if (news != null) {
				news.setState(NewsPlayState.STOP);
			}
		}
	}

	public String getCategory() {
		return currentCategory;
	}

	/**
	 * Sets the category that the play methods compare against to decide whether a story gets
	 * addSegmentVoice.
	 */
	public synchronized void setCategory(String category) {
		currentCategory = category;
	}

	/**
	 * Lists accept the same listener twice, and each unregister call removes one entry.
	 */
	public void registerNextNewsChangeListenerList(NextNewsChangeListener nextNewsChangeListener) {
		this.nextNewsChangeListenerList.add(nextNewsChangeListener);
	}

	public void registerLastNewsChangeListenerList(LastNewsChangeListener lastNewsChangeListener) {
		this.lastNewsChangeListenerList.add(lastNewsChangeListener);
	}

	public void registerCurrentNewsChangeListenerList(CurrentNewsChangeListener currentNewsChangeListener) {
		this.currentNewsChangeListenerSet.add(currentNewsChangeListener);
	}

	public void unregisterCurrentNewsChangeListenerList(CurrentNewsChangeListener currentNewsChangeListener) {
		this.currentNewsChangeListenerSet.remove(currentNewsChangeListener);
	}

	public void unregisterLastNewsChangeListenerList(LastNewsChangeListener lastNewsChangeListener) {
		if (this.lastNewsChangeListenerList.contains(lastNewsChangeListener)) {
			this.lastNewsChangeListenerList.remove(lastNewsChangeListener);
		}
	}

	public void unregisterNextNewsChangeListenerList(NextNewsChangeListener nextNewsChangeListener) {
		if (this.nextNewsChangeListenerList.contains(nextNewsChangeListener)) {
            this.nextNewsChangeListenerList.remove(nextNewsChangeListener);
		}
	}

	/**
	 * Lock-screen metadata is refreshed after the listeners run, for both next and last changes.
	 */
	public void notifyNextNewsChange(News nextNews) {
		if (nextNewsChangeListenerList != null) {
			for (NextNewsChangeListener nextNewsChangeListener : nextNewsChangeListenerList) {
				nextNewsChangeListener.onNextNewsChange(nextNews);
			}
		}

		registerLockScreen();
	}

	public void notifyLastNewsChange(News lastNews) {
		if (nextNewsChangeListenerList != null) {
			for (LastNewsChangeListener lastNewsChangeListener : lastNewsChangeListenerList) {
				lastNewsChangeListener.onLastNewsChange(lastNews);
			}
		}

		registerLockScreen();
	}

	/**
	 * Called from setCurrentNews only when the story really changed and notify was true.
	 */
	public void notifyCurrentNewsChange() {
		if (currentNewsChangeListenerSet != null) {
			for (CurrentNewsChangeListener currentNewsChangeListener : currentNewsChangeListenerSet) {
				currentNewsChangeListener.onCurrentNewsChange();
			}
		}
	}

	public void registerCategoryChangeListener(LoadDataDoneListener loadDataDoneListener) {
		this.categoryChangeListenerList.add(loadDataDoneListener);
	}

	public void unregisterCategoryChangeListener(LoadDataDoneListener loadDataDoneListener) {
		if (this.categoryChangeListenerList.contains(loadDataDoneListener)) {
			this.categoryChangeListenerList.remove(loadDataDoneListener);
		}
	}

	/**
	 * Rebuilds the map from the news table sorted by NEWS_ORDER while holding mutex. The cursor is
	 * closed in finally and a close failure is ignored. Rows that share an order collapse to the
	 * last one read.
	 */
	public void initMap() {

		synchronized (mutex) {
			newsMap.clear();
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), NEWSProjection.SUMMARY_PROJECTION, null, null,
						NewsPlayDBStore.NewsTable.NEWS_ORDER);
				if (cursor != null && !cursor.isClosed()) {
					while (cursor.moveToNext()) {
						News news = new News(cursor);
						if (currentNews != null && news.id.equals(currentNews.id) && news.newsOrder == currentNews.newsOrder) {
							// the current story stays the same object, so its played marks and its place hold
							news = currentNews;
						}
						NewsIdOrder newsIdOrder = new NewsIdOrder();
						newsIdOrder.newsId = news.id;
						newsIdOrder.newsOrder = news.newsOrder;
						newsMap.put(newsIdOrder, news);
					}
				}
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e1) {
					// ignore
				}
			}
		}
	}

	/**
	 * Returns the live synchronized map, not a copy, so iterating it needs a lock on the map
	 * itself.
	 */
	public synchronized SortedMap<NewsIdOrder, News> getNewsMap() {
		return newsMap;
	}

	/**
	 * Runs after new data loads. It stops playback unless the load came from push or email,
	 * rebuilds the map, clears the current story and tells the load listeners. Then, by
	 * reloadType, it restarts play, selects the first story, or moves the notification story to
	 * the front and lets the handler play it.
	 */
	public void notifyLoadDataDone(String reloadType) {
		Log.i(TAG, "notifyCategoryChange " + reloadType);
		if (!NewsPlayApplication.isFromPushOrEmail) {
			// get data from service, some thing like an interruption, need stop play and refresh
			stopPlayService();
		}

		initMap();
		// GCM/push/email news insert into first
		if (notificationNews != null) {
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsId = notificationNews.id;
			// Long.MIN_VALUE is the lowest order, so this key sorts first. Keys compare by order,
			// so it replaces any story already at that order.
			newsIdOrder.newsOrder = Long.MIN_VALUE;
			notificationNews.newsOrder = Long.MIN_VALUE;
			newsMap.put(newsIdOrder, notificationNews);
		}

		// Cleared without notification; each branch below picks the new current story.
		setCurrentNews(null, false);

		if (categoryChangeListenerList != null) {
			Iterator<LoadDataDoneListener> iterator2 = categoryChangeListenerList.iterator();
			while (iterator2.hasNext()) {
				// Each listener gets the context and the reload type before any branch below
				// changes the current story.
				LoadDataDoneListener categoryChangeListener = iterator2.next();
				categoryChangeListener.onLoadDataDone(context, reloadType);
			}
		}

		if ("PLAY_STATE_RELOAD_NEWS".equals(reloadType)) {
			// A push or email load does not restart play here; it only selects the first story.
			if (isPlaying() && !NewsPlayApplication.isFromPushOrEmail) {
				Log.i(TAG, "PLAY_STATE_RELOAD_NEWS play news");
				playNews();
				Log.i(TAG, "playManager.playNews()");
			} else {
				List<News> newsList = getNewsList();
				if (newsList == null || newsList.isEmpty()) {
					return ;
				}
				currentNews = newsList.get(0);
		        notifyPlayProgressChange();
			}
		} else if ("PLAY_STATE_RELOAD_GREETING".equals(reloadType)) { // corner cases, don't play
			List<News> newsList = getNewsList();
			if (newsList == null || newsList.isEmpty()) {
				return ;
			}
			currentNews = newsList.get(0);
	        notifyPlayProgressChange();
		} else if ("PLAY_STATE_RELOAD_FROM_NOTIFICATION".equals(reloadType)) {
			if (notificationNews == null) {
				Log.w(TAG, "reload data triggle by GCM, but notificationNews is null");
				List<News> newsList = getNewsList();
				if (newsList == null || newsList.isEmpty()) {
					return ;
				}
				currentNews = newsList.get(0);
		        notifyPlayProgressChange();
		        playNews();
				Log.i(TAG, "playManager.playNews()");
			} else {
				// insertToFirst finds the story already in the map, removes it from map and table,
				// and stores it again one below the order of the story now first.
				boolean insertToFirst = insertToFirst(notificationNews);
				if (insertToFirst) {
					Log.i(TAG, "insert into first success, news id: " + notificationNews.id);
					// The handler message goes out only after checking that the story really sits
					// at index 0.
					if (getNewsIndex(notificationNews) == 0 ) {
						Log.i(TAG, "verify first news, the news's order is correct!");
						if (mHandler != null) {
							mHandler.sendEmptyMessage(WHAT_UPDATE_VIEW_PAGER);
						}
					} else {
						Log.e(TAG, "verify first news,the news's order is wrong!");
					}
				}else {
					Log.e(TAG, "insert into first failed!!");
				}
			}
		}
    }

	public void registerUpdateViewPager(UpdateViewPager updateViewPager) {
		this.mUpdateViewPager = updateViewPager;
	}

	public boolean isWeatherologyPlaying() {
		return isWeatherologyPlaying;
	}

	public void setIsWeatherologyPlaying(boolean isWeatherologyPlaying) {
		this.isWeatherologyPlaying = isWeatherologyPlaying;
	}

	public boolean isXappAdPlaying() {
		return isXappAdPlaying;
	}

	public void setIsXappAdPlaying(boolean isXappAdPlaying) {
		this.isXappAdPlaying = isXappAdPlaying;
	}

	@Override
	public void onConnectionEstablished() {
		// Resumes only a soft pause and only while an activity is showing. The no-network dialog
		// is hidden on the UI thread, and playNews clears softPause.
		if (NewsPlayApplication.softPause) {
			Activity mActivity = NewsPlayApplication.getInstance().getCurrentActivity();
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NewsPlayNetworkManager.hideDialogIfShowing();
					}
				});

				playNews();
			}
		}
	}

	@Override
	public void onConnectionLost() {
	}

	/**
	 * Implemented by the pager screen: execute runs on the WHAT_UPDATE_VIEW_PAGER message, and
	 * refreshAdapter runs through updateViewPagerWithAdapter.
	 */
	public interface UpdateViewPager {

		void execute();

        void refreshAdapter();
	}

	public void updateViewPager() {
		if (mUpdateViewPager != null) {
			mUpdateViewPager.execute();
		}
	}

	public void updateViewPagerWithAdapter() {
        if (mUpdateViewPager != null) {
            mUpdateViewPager.refreshAdapter();
        }
    }

	public NewsPlayer getNewsPlayer() {
		return newsPlayer;
	}

	/**
	 * Looks the mode up in the static PLAYER_CHOOSER table.
	 */
	private NewsPlayer getNewsPlayer(NewsPlayMode pm) {
		return PLAYER_CHOOSER.get(pm);
	}

	/**
	 * Tells the load listeners how many stories an add-more pass delivered.
	 */
	public void notifyAddMoreDataDone(int data) {
		if (categoryChangeListenerList != null) {
			Iterator<LoadDataDoneListener> iterator2 = categoryChangeListenerList.iterator();
			while (iterator2.hasNext()) {
				LoadDataDoneListener categoryChangeListener = iterator2.next();
				categoryChangeListener.onAddMoreDataDone(data);
			}
		}
	}

	/**
	 * Runs one add-more fetch through NewsHelper with the application context, holding
	 * isAddMoreNewsProcessing true while the fetch runs.
	 */
	private class AddMoreNewsThread extends Thread {

		@Override
		public void run() {

			isAddMoreNewsProcessing = true;
			Context context = NewsPlayApplication.getInstance();
	        NewsHelper.onAddMoreNews(context);
	        isAddMoreNewsProcessing = false;

		}
    }

	public NewsPlayState getNewsPlayState() {
		return newsPlayState;
	}

	/**
	 * Synchronized with setNewsPlayState, so it sees the state last set.
	 */
	public synchronized boolean isPlaying() {
		return NewsPlayState.PLAY == newsPlayState;
	}

	/**
	 * Listeners are told on every call, even when the state stays the same.
	 */
	public synchronized void setNewsPlayState(NewsPlayState newsPlayState) {
		this.newsPlayState = newsPlayState;
		notifyPlayStateChange(newsPlayState);
	}

	public void registerPlayStateChangeListener(PlayStateChangeListener playStateChangeListener) {
		this.playStateChangeListenerSet.add(playStateChangeListener);
	}

	public void registerPlayProgressChangeListener(PlayProgressChangeListener playProgressChangeListener) {
		this.playProgressChangeListenerSet.add(playProgressChangeListener);
	}

	public void unRegisterPlayStateChangeListener(PlayStateChangeListener playStateChangeListener) {
		this.playStateChangeListenerSet.remove(playStateChangeListener);
	}

	public void registerNewsEdgelistener(NewsEdgeListener newsEdgeListener) {
		this.newsEdgeListenerSet.add(newsEdgeListener);
	}

	public void unRegisterNewsEdgelistener(NewsEdgeListener newsEdgeListener) {
		this.newsEdgeListenerSet.remove(newsEdgeListener);
	}

	public void unRegisterPlayProgressChangeListener(PlayProgressChangeListener playProgressChangeListener) {
		this.playProgressChangeListenerSet.remove(playProgressChangeListener);
	}

	public void notifyToFirstNews() {
		// Each edge event goes to every listener in the set; the set holds each listener once.
		for (NewsEdgeListener newsEdgeListener : newsEdgeListenerSet) {
			newsEdgeListener.toFirst();
		}
	}

	public void notifyToEndNews() {
		for (NewsEdgeListener newsEdgeListener : newsEdgeListenerSet) {
			newsEdgeListener.toEnd();
		}
	}

	public void notifyReturnBackFromEnd() {
		for (NewsEdgeListener newsEdgeListener : newsEdgeListenerSet) {
			newsEdgeListener.returnBackFromEnd();
		}
	}

	/**
	 * Reached from play, rewind, delete and reload paths so progress views redraw after the
	 * current story or its progress changes.
	 */
	public void notifyPlayProgressChange() {
		for (PlayProgressChangeListener playProgressChangeListener : playProgressChangeListenerSet) {
			playProgressChangeListener.onPlayProgressChange();
		}
	}

	public void notifyPlayStateChange(NewsPlayState newsPlayState) {
		for (PlayStateChangeListener playStateChangeListener : playStateChangeListenerSet) {
			playStateChangeListener.onPlayStateChange(newsPlayState);
		}
	}

	public News getPlayingNews() {
		return playingNews;
	}

	public void setPlayingNews(News playingNews) {
		this.playingNews = playingNews;
	}

	public boolean isShowReloadPicture() {
		return isShowReloadPicture;
	}

	public void setShowReloadPicture(boolean isShowReloadPicture) {
		this.isShowReloadPicture = isShowReloadPicture;
	}

	/**
	 * Moves or inserts a story right after the current one, in the map and the news table, and
	 * returns true once done. It returns false for a null story, for no current story, and for the
	 * current story itself. An existing copy is deleted from table and map first, then the story
	 * gets a new order and is inserted again.
	 */
	public boolean insertToNext(News news) {

		boolean isInserted = false;

		if (news == null) {
			Log.e(TAG, "insertToNext error! news is null");
			return isInserted;
		}

        News currentNews = getCurrentNews();
        // The next story is read before any existing copy is removed below.
        News nextNews = getNextNews(currentNews);

		if (currentNews == null) {
			Log.e(TAG, "insertToNext error! newsId=" + news.id);
			return isInserted;
		}

		if (newsMap == null) {
			Log.e(TAG, "newsMap is null ,insertToNext()");
			return isInserted;
		}

		if (context == null) {
			Log.e(TAG, "context is null ,insertToNext()");
			return isInserted;
		}

		if (currentNews.id.equals(news.id)) {
			Log.i(TAG, "don't need to insert ,as it is current news");
			return isInserted;
		}

		Uri uriNews = Uri.parse("content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);
		// delete it from the database
		if (newsMap.containsValue(news)) {
			context.getContentResolver().delete(uriNews, NewsPlayDBStore.NewsTable.ID + " = ? ", new String[]{String.valueOf(news.id)});
			NewsIdOrder newsOrder = new NewsIdOrder();
			newsOrder.newsId = news.id;
			newsOrder.newsOrder = news.newsOrder;
			newsMap.remove(newsOrder);
		}

		if (nextNews == null) {
			// With no story after the current one, the new story goes 10 above it; current 40
			// gives 50.
			news.newsOrder = currentNews.newsOrder + 10;
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsOrder = news.newsOrder;
			newsIdOrder.newsId = news.id;
			newsMap.put(newsIdOrder, news);
		} else {
			// Places the news between current and next by integer midpoint, e.g. orders 20 and 30
			// give 25. With no order between them, e.g. 20 and 21, the next news and the ones
			// after it move up by 10 first, so the midpoint doesn't take the current news' key.
			if (nextNews.newsOrder - currentNews.newsOrder < 2) {
				NewsIdOrder nextKey = new NewsIdOrder();
				nextKey.newsOrder = nextNews.newsOrder;
				synchronized (newsMap) {
					// The tail is copied and cleared before re-adding because changing keys in
					// place would break the tree's order, and each moved row's new order is
					// written to the table. For orders 20, 21 and 22 with current 20, 21 and 22
					// become 31 and 32, and the midpoint of 20 and 31 gives 25.
					List<News> later = new ArrayList<News>(newsMap.tailMap(nextKey).values());
					newsMap.tailMap(nextKey).clear();
					for (News moved : later) {
						moved.newsOrder += 10;
						NewsIdOrder movedKey = new NewsIdOrder();
						movedKey.newsOrder = moved.newsOrder;
						movedKey.newsId = moved.id;
						newsMap.put(movedKey, moved);
						ContentValues order = new ContentValues();
						order.put(NewsPlayDBStore.NewsTable.NEWS_ORDER, moved.newsOrder);
						context.getContentResolver().update(uriNews, order, NewsPlayDBStore.NewsTable.ID + " = ? ", new String[]{moved.id});
					}
				}
			}
			news.newsOrder = (currentNews.newsOrder + nextNews.newsOrder) / 2;
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsOrder = news.newsOrder;
			newsIdOrder.newsId = news.id;
			newsMap.put(newsIdOrder, news);
		}

		isInserted = true;

		// insert into database
		ContentValues contentValues = news.getContentValues();
		// The table row is inserted with the story's new order through the provider URI.
		context.getContentResolver().insert(uriNews, contentValues);

		return isInserted;
	}

	/**
	 * Puts a story ahead of all others, in the map and the news table, and returns true once done.
	 * Any existing copy is removed first, then the order becomes one below the current first;
	 * first 10 gives 9. With an empty map the story keeps its own order.
	 */
	public boolean insertToFirst(News news) {

		boolean isInserted = false;

		if (news == null) {
			Log.e(TAG, "insertToNext error! news is null");
			return isInserted;
		}

		if (newsMap == null) {
			Log.e(TAG, "newsMap is null ,insertToNext()");
			return isInserted;
		}

		if (context == null) {
			Log.e(TAG, "context is null ,insertToNext()");
			return isInserted;
		}

		Uri uriNews = Uri.parse("content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);
		// delete it from the database
		if (newsMap.containsValue(news)) {
			context.getContentResolver().delete(uriNews, NewsPlayDBStore.NewsTable.ID + " = ? ", new String[]{String.valueOf(news.id)});
			NewsIdOrder newsOrder = new NewsIdOrder();
			newsOrder.newsId = news.id;
			newsOrder.newsOrder = news.newsOrder;
			newsMap.remove(newsOrder);
		}

		List<News> newsList = getNewsList();
		if (newsList != null && !newsList.isEmpty()) {
			News first = newsList.get(0);

			news.newsOrder = first.newsOrder - 1;
		}
		NewsIdOrder newsIdOrder = new NewsIdOrder();
		newsIdOrder.newsOrder = news.newsOrder;
		newsIdOrder.newsId = news.id;
		newsMap.put(newsIdOrder, news);

		// insert into database
		ContentValues contentValues = news.getContentValues();
		context.getContentResolver().insert(uriNews, contentValues);

		isInserted = true;

		return isInserted;
	}

	public News getNotificationNews() {
		return notificationNews;
	}

	public void setNotificationNews(News notificationNews) {
		this.notificationNews = notificationNews;
	}

	/**
	 * Stops the player on the current story, which may be null.
	 */
	public void stopPlayService() {
		getNewsPlayer().stopNews(getCurrentNews());
	}


	/**
	 * Searches a copy of the list by id and returns the first match in order, or null.
	 */
	public News findNewsById(String newsId) {
		if (TextUtils.isEmpty(newsId)) {
			return null;
		}

		List<News> list = getNewsList();
		for (News news : list) {
			if (newsId.equals(news.id)) {
				return news;
			}
		}

		return null;
	}

	/**
	 * Updates the flag on this object and its table row by _id.
	 */
	public void setNewsToFavorite(News news, boolean isFavorite) {
		if (news != null) {
			news.isFavorite = isFavorite;

			ContentValues cv = new ContentValues();
			cv.put(NewsPlayDBStore.NewsTable.IS_FAVORITE, isFavorite);
			context.getContentResolver().update(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, news._id), cv, null, null);
		}
	}

	public void incrementNewsPlayCount () {
		newsPlayCount++;
	}

	public int getNewsPlayCount() {
		return newsPlayCount;
	}

	public void resetNewsPlayCount () {
		newsPlayCount = 0;
	}

	public int getAudioTipIndex() {
		return audioTipIndex;
	}

	public void resetAudioTipIndex () {
		audioTipIndex = 0;
	}

	public void incrementAudioTipIndex () {
		audioTipIndex++;
	}

	public synchronized boolean isLoadingData() {
		return isLoadingData;
	}

	public synchronized void setLoadingData(boolean isLoadingData) {
		this.isLoadingData = isLoadingData;
	}

	/**
	 * Created here if missing, though the constructor already makes one.
	 */
	public QuickUpdateManager getQuickUpdateManager() {
        if (null == quickUpdateManager) {
        	quickUpdateManager = new QuickUpdateManager();
        }
		return quickUpdateManager;
	}

	public VideoAdManager getVideoAdManager() {
		return videoAdManager;
	}

	public boolean isNativePhoneGoing() {
		return isNativePhoneGoing;
	}

	public void setNativePhoneGoing(boolean isNativePhoneGoing) {
		this.isNativePhoneGoing = isNativePhoneGoing;
	}
}
