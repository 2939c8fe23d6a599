/*
 * Hosts the app's main screen inside a sliding menu: on creation it sets up image loading,
 * analytics, the settings menu fragment and three broadcast receivers, then routes the launch
 * intent (push article, quick update or plain start) into NewsPlayManager and NewsPollPolicy
 * events. onResume chooses the content fragment each time it runs: NewsDetailBoschFragment while
 * MySpin is connected, LiveRadioFragment in live-radio mode, otherwise NewsDetailFragment.
 * Media-button, sleep-timer and station broadcasts, plus the Handler fed by the station receiver,
 * drive playback through whichever fragment sits in the content frame. The back-exit path and
 * onStop both upload the user-action and listener-burst arrays held by NewsPlayApplication on
 * background threads, and share the onBackPressed flag so a back exit and the stop that follows
 * don't both send.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tapjoy.TapjoyConnect;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.fragments.LiveRadioFragment;
import com.ixrovex.tdv.rockoftalk.fragments.NewsDetailBoschFragment;
import com.ixrovex.tdv.rockoftalk.fragments.NewsDetailFragment;
import com.ixrovex.tdv.rockoftalk.fragments.SettingsMenuFragment;
import com.ixrovex.tdv.rockoftalk.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.interfaces.MyTouchListener;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.screenlocker.LockService;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.stations.StationBroadCastReceiver;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tasks.ListenerStartRequest;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.utils.AlarmHelper;
import com.ixrovex.tdv.rockoftalk.utils.AlarmSleepController;
import com.ixrovex.tdv.rockoftalk.utils.ImageLoaderHelper;
import com.ixrovex.tdv.rockoftalk.utils.Metrisc;
import com.ixrovex.tdv.rockoftalk.utils.MusicPlayerFocusHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.RemoteControlClientManager;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
import com.ixrovex.tdv.rockoftalk.xapp.XappActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends XappActivity implements MySpinServerSDK.ConnectionStateListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Built from this class's qualified name; it is used both as the receiver's IntentFilter in
	 * onCreate and as the action check in PlayControlMediaControlReceiver.onReceive.
	 */
	private static final String ACTION_MEDIA_BUTTON = MainActivity.class.getName() + ".ACTION_MEDIA_BUTTON";
	/**
	 * Opened in onCreate; the back-exit path writes SHARED_PREFERENCES_theAppIsActivity as false
	 * into it.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Set to true only by the back-exit path. Once true, onPause no longer posts the playing-news
	 * notification and onStop skips its uploads, because the back path has already started them.
	 */
	private boolean onBackPressed  = false;
	
	/**
	 * Settings menu fragment in the behind frame: created on the first onCreate and looked up by
	 * id after a recreation.
	 */
	protected Fragment mBehindContent;
	/**
	 * mAboveContent and mAboveContentBosch are the two content-frame fragments onResume switches
	 * between; each one is removed when the other is shown.
	 */
	private Fragment mAboveContent;
	private Fragment mAboveContentBosch;
	
	/**
	 * Snapshot of the playing news taken in onPause and used only to post the notification.
	 */
	private News currentNews;
	
	/**
	 * Root view whose drawables leakCleanUpRootView releases; it is set from outside this class.
	 */
	public ViewGroup mLeakContentView;
	/**
	 * Current nesting depth of leakCleanUpChildsDrawables, capped at 256.
	 */
	private int mStackRecursions;
	
	/**
	 * A HashSet, so registering the same listener twice still delivers each touch to it once.
	 */
	private Set<MyTouchListener> myTouchListeners = new HashSet<MyTouchListener>();
	private PlayControlMediaControlReceiver playControlMediaControlReceiver;
	private AlarmSleepControlReceiver mAlarmSleepControlReceiver;
	private StationBroadCastReceiver stationBroadCastReceiver;
	
	/**
	 * Shared manager taken from the application; the quick-update paths fetch it again before use.
	 */
	private NewsPlayManager newsPlayManager;
	
	/**
	 * When true, onResume shows NewsDetailBoschFragment even without a MySpin connection.
	 */
	private static boolean DEBUG_BOSCH = false;
	
	/**
	 * Created in onCreate on the UI thread and handed to StationBroadCastReceiver, so station
	 * messages run turnToNewsStation on the main thread.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()...");
		if (savedInstanceState != null) {
			Log.d(TAG, "savedInstanceState : " + savedInstanceState.toString());
		}
		// The window feature must be requested before setContentView further down; Android rejects
		// it once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The screen size in pixels is stored on the Metrisc singleton for other code to read.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Metrisc.getInstance().width = metric.widthPixels;
		Metrisc.getInstance().height = metric.heightPixels;
		
		// Init ImageLoader
		if (!ImageLoader.getInstance().isInited()) {
			// The isInited check stops a recreated activity from initializing the process-wide
			// loader a second time. The configuration is built with R.drawable.loading.
			ImageLoader.getInstance().init(
					ImageLoaderHelper.getImageLoaderConfiguration(this,
							ImageLoaderHelper.getOption(
									R.drawable.loading)));
		}
		
		// The start request goes out only when ads are scheduled and the network is up. onRestart
		// repeats the same call after a long pause.
		if(NewsPlayApplication.getInstance().shouldScheduleAds()
				&& NewsPlayNetworkManager.isConnected(this)){
			
			// Sending API call to Triton for every app start.
			ListenerStartRequest startRequest = new ListenerStartRequest();
			startRequest.execute();
		}

		// The Xapp service starts only when a manager exists, the brand is neither Oklahoman nor
		// Newsp, and the MySpin SDK is present but not connected.
		if (NewsPlayApplication.getInstance().getXappManager() != null && 
				!BrandUtils.isOklahoman() && !BrandUtils.isNewsp() && 
				MySpinServerSDK.sharedInstance() != null && 
				!MySpinServerSDK.sharedInstance().isConnected()) {
			NewsPlayApplication.getInstance().getXappManager().startXappService();
		}
	    
 		// Runs only on a first creation, so a recreation after a configuration change does not
 		// connect again.
 		if (savedInstanceState == null) {
 			TapjoyConnect.requestTapjoyConnect(this,
 					"YOUR_TAPJOY_APP_ID",
 					"YOUR_TAPJOY_SECRET_KEY");
 	 	}
	    TrackerUtil.onEvent(this, "LISTENINGSESSION", "NewSession", "Create", null);
		
		// The layout for the sliding content is set first, then the layout for the menu behind it.
		setContentView(R.layout.content_frame);
 
		setBehindContentView(R.layout.menu_frame);
		// On a first creation the menu fragment is added under the tag
		// "com.ixrovex.tdv.SettingsMenu", which updateLiveRadioInMenus searches for. After a
		// recreation the fragment manager has already restored it, so it is fetched by id instead
		// of being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mBehindContent = new SettingsMenuFragment();
			t.replace(com.ixrovex.tdv.rockoftalk.R.id.menu_frame, mBehindContent,"com.ixrovex.tdv.SettingsMenu");
			t.commitAllowingStateLoss();
		} else {
			mBehindContent = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// A behind scroll scale of 0.0f keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.0f);
		sm.setTouchModeAbove(2);
		NewsPlayApplication.getInstance().onActivityCreated(this, savedInstanceState);
		
		mSharedPreferences = this.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
		newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		// Resets the flag on every creation; the launch handling below doesn't set it.
		newsPlayManager.isInitiatedbyUser = false;
		Intent launchIntent = this.getIntent();
		// && binds tighter than ||, so this reads (notification and actionType "Article") or
		// (notification and uriClick). Either way the notification extra must be true.
		if (launchIntent != null && launchIntent.getBooleanExtra("notification", false) && launchIntent.getStringExtra("actionType") != null && "Article".equalsIgnoreCase(launchIntent.getStringExtra("actionType")) ||
				launchIntent != null && launchIntent.getBooleanExtra("notification", false) && launchIntent.getBooleanExtra("uriClick", false)) {
			Log.i(TAG, "start mainActivity from notification");
			// The flag is written true in onDestroy and false near the end of this method, so here
			// true means an earlier instance was destroyed since the last create. In that case the
			// article goes to NewsPollPolicy and is not played directly.
			if (SharedPreferenceHelper.isLaunchedFromNotification(this)) {
				Log.d(TAG, "SharedPreferenceHelper.isLaunchedFromNotification == true");
				String articleID = launchIntent.getStringExtra("ID");
				String stream = launchIntent.getStringExtra("stream");
				
				String packageName = NewsPlayApplication.getInstance().getBrandPackageName();
				Log.d(TAG, "packageName: " + packageName + "; articleID: " + articleID + "; stream: " + stream);
				// For this brand an empty article id selects live radio. A known article plays as
				// a story. An unknown article whose stream is listed in sParseStreamUniqueNames
				// plays the stream. An unknown article with an unlisted or empty stream still
				// takes the story branch.
				if (packageName.contains("rockoftalk")) {
					Log.d(TAG, "NewsABQ App");
					if (TextUtils.isEmpty(articleID)) {
						newsPlayManager.isLiveRadioMode = true;
						Log.d(TAG, "NewsABQ, The articleID is empty");
					} else {
						News news = newsPlayManager.findNewsById(articleID);
						if (news == null && !TextUtils.isEmpty(stream) && TDVConstants.sParseStreamUniqueNames.indexOf(stream) >= 0) {
							Log.d(TAG, "NewsABQ, Play Stream...");
							newsPlayManager.isLiveRadioMode = true;
						} else {
							Log.d(TAG, "NewsABQ, Play Story...");
							newsPlayManager.isLiveRadioMode = false;
							NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
						}
					}
				} else {
					// For other brands live-radio mode can only be switched on here, never off,
					// and the article event is sent whenever the id is non-empty, even after live
					// mode has been set.
					News news = newsPlayManager.findNewsById(articleID);
					if (news == null && !TextUtils.isEmpty(stream) && TDVConstants.sParseStreamUniqueNames.indexOf(stream) >= 0) {
						newsPlayManager.isLiveRadioMode = true;
					}
					if (!TextUtils.isEmpty(articleID)) {
						NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
					}
				}
			} else {
				Log.d(TAG, "SharedPreferenceHelper.isLaunchedFromNotification == false");
				// If the player is already playing, it only skips ahead when insertToNextResult is
				// set. If it is idle, the state becomes PLAY, and playFirst takes priority over
				// insertToNextResult.
				if (newsPlayManager != null) {
					boolean insertToNextResult = launchIntent.getBooleanExtra("insertToNextResult", false);
					boolean isPlaying = newsPlayManager.isPlaying();
					if (isPlaying) {
						if (insertToNextResult) {
							newsPlayManager.playNextNews(false);
						}
					} else {
						newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
						if (launchIntent.getBooleanExtra("playFirst", false)) {
							newsPlayManager.playFirstNews();
						} else if (insertToNextResult) {
							newsPlayManager.playNextNews(false);
						}
					}
				}
			}
		} else if (launchIntent != null && launchIntent.getBooleanExtra("notification", false) 
				&& "QuickUpdate".equalsIgnoreCase(launchIntent.getStringExtra("actionType"))) {
			// Quick-update push: fileToPlay is the "url" extra and quickUpdateId the "ID" extra.
			Log.d(TAG, "Launch from quick update push");
			String quickUpdateId = launchIntent.getStringExtra("ID");
			String fileToPlay = launchIntent.getStringExtra("url");
			// With the flag set, the file URL is handed to NewsPollPolicy as event 9. A listen
			// report goes out only when the URL is non-empty and an id is present.
			if (SharedPreferenceHelper.isLaunchedFromNotification(this)) {
				if (!TextUtils.isEmpty(fileToPlay)) {
					NewsPollPolicy newsPollPolicy = NewsPollPolicy.getInstance(this);
					newsPollPolicy.setFileUrl(fileToPlay);
					newsPollPolicy.handleEvent(this, 9);
					
					if (!TextUtils.isEmpty(quickUpdateId)) {
						//send listen request
						sendQuickUpdateListenRequest(quickUpdateId);
					}
				}
			} else {
				// Without the flag, the manager is fetched again and its map initialized; any
				// current playback is paused before the single file starts.
				newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
				newsPlayManager.initMap();
				if (newsPlayManager != null && !TextUtils.isEmpty(fileToPlay)) {
					if (newsPlayManager.isPlaying()) {
						newsPlayManager.pauseNews();
					}
					newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
					newsPlayManager.playSingleFile(fileToPlay);
				}
			}
			// Clear any leftover notification news
			newsPlayManager.setNotificationNews(null);
		} else {
			// A plain launch sends event 1 only on a first creation; a recreated instance does not
			// poll again.
			if (savedInstanceState == null) {
				NewsPollPolicy.getInstance(this).handleEvent(this, 1);
			} else {
				if (launchIntent != null && launchIntent.getBooleanExtra("com.ixrovex.tdv.rockoftalk.INTENT_EXTRA_LOCAL_NOTIFICATION", false)) {
					Log.i(TAG, "launchIntent.getBooleanExtra(TDVConstants.INTENT_EXTRA_LOCAL_NOTIFICATION");
				}
			}
			// Clear any leftover notification news
			newsPlayManager.setNotificationNews(null);
		}
		// The screen view carries the user id as custom dimension 13 when an id is known, and is
		// sent without it otherwise.
		Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
		mTracker.setScreenName("Story View");

		String userID = UserHelper.getCurrentUserID(NewsPlayApplication
				.getInstance().getApplicationContext());
		if (!TextUtils.isEmpty(userID)) {
			mTracker.send(new HitBuilders.ScreenViewBuilder()
					.setCustomDimension(13, userID).build());
		} else {
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		mTracker.enableAdvertisingIdCollection(true);
	    
	    // Cleared only after the launch handling, so the checks above saw the value left by the
	    // previous onDestroy.
	    SharedPreferenceHelper.setLaunchedFromNotification(this, false);
	    
	    // Both message codes lead to turnToNewsStation, and only while an XappManager exists;
	    // other codes are ignored.
	    handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				if (NewsPlayApplication.getInstance().getXappManager() != null) {
					if (msg.what == 200000000) {
						Log.i(TAG, "main Activity handleMessage start to playstation");
						Log.i(TAG, "main Activity handleMessage newsPlayManager.isLiveRadioMode= " + newsPlayManager.isLiveRadioMode);
						turnToNewsStation();
						
					} else if (msg.what == 200000001) {
						Log.i(TAG, "main Activity handleMessage change station");
						Log.i(TAG, "main Activity handleMessage newsPlayManager.isLiveRadioMode= " + newsPlayManager.isLiveRadioMode);
						turnToNewsStation();
					}
				}
			}
			
		};
		
		// All three receivers live from onCreate to onDestroy, so they also fire while the
		// activity is in the background.
		playControlMediaControlReceiver = new PlayControlMediaControlReceiver();
	    registerReceiver(playControlMediaControlReceiver, new IntentFilter(ACTION_MEDIA_BUTTON));
	    
	    // check sleep timer when the application began to run
	    mAlarmSleepControlReceiver = new AlarmSleepControlReceiver();
	    registerReceiver(
	            mAlarmSleepControlReceiver,
	            new IntentFilter("com.ixrovex.AlarmSleepController.ACTION_SLEEP_TIMER_EVENT"));
	    
	    stationBroadCastReceiver = new StationBroadCastReceiver(handler);
	    registerReceiver(stationBroadCastReceiver, new IntentFilter(TDVConstants.BROADCAST_NEWS_STATION));
	    // Runs after the sleep receiver is registered; a nonzero timer type in the settings table
	    // is handed to AlarmSleepController.
	    handleSleepTimer();
	    // Launches that did not come from a notification start paused; notification launches keep
	    // whatever playback the branches above started.
	    if (launchIntent == null || !launchIntent.getBooleanExtra("notification", false)) {
	    	newsPlayManager.pauseNews();
	    }
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		//In onPostCreate, SlidingActivityHelper will open the menu
		//So, we need to lock it here.
		//It is open the menu after calling SlidingActivityBase.onRestoreInstanceState()
		if (savedInstanceState != null 
				&& MySpinServerSDK.sharedInstance().isConnected()) {
			// Must be written before super.onPostCreate reads the restored state; otherwise the
			// menu reopens over the MySpin screen.
			savedInstanceState.putBoolean("SlidingActivityHelper.open", false);
		}
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * check the sleep timer
	 */
	private void handleSleepTimer() {
		// Reads SLEEP_TIMER_TYPE from the first settings row. A null or empty cursor does nothing;
		// AlarmSleepControlReceiver writes 0 there once a timer has fired.
		Cursor c = null;
		try {
			c = getContentResolver().query(
					UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME,null),
				new String[]{"SLEEP_TIMER_TYPE"},
				null,
				null,
				null);
			if (c != null && c.moveToFirst()) {
				int sleepType = c.getInt(0);
				if (sleepType != 0) {
					AlarmSleepController.getInstance().handleSleepTimer(this);
				}
			}
		} catch (Throwable e) {
			// On failure the cursor is closed, with errors from close ignored, and the original
			// throwable is thrown again.
			if (c != null) {
				try {
						if (!c.isClosed()) {
							c.close();
						}
				} catch (Exception e2) {
				}
			}
			throw e;
		}
		// On success the cursor is closed the same way; a failure to close is swallowed.
		try {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e2) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		Log.i(TAG, "onNewIntent(), " + intent);
		// Replaces the stored intent so later getIntent calls see this one.
		this.setIntent(intent);
		if (intent != null && intent.getBooleanExtra("notification", false) && intent.getStringExtra("actionType") != null && "Article".equalsIgnoreCase(intent.getStringExtra("actionType")) ||
				intent != null && intent.getBooleanExtra("notification", false) && intent.getBooleanExtra("uriClick", false)) {
			Log.i(TAG, "new intent from notification");
			// Unlike onCreate, this path checks neither isLaunchedFromNotification nor the play
			// state; the article is routed straight to NewsPollPolicy event 7.
			if (newsPlayManager != null) {
				String packageName = NewsPlayApplication.getInstance().getBrandPackageName();
				String articleID = intent.getStringExtra("ID");
				if (packageName.contains("rockoftalk")) {
					Log.d(TAG, "NewsABQ App");
					String stream = intent.getStringExtra("stream");
					if (TextUtils.isEmpty(articleID)) {
						newsPlayManager.isLiveRadioMode = true;
						Log.d(TAG, "NewsABQ, The articleID is empty");
					} else {
						News news = newsPlayManager.findNewsById(articleID);
						if (news == null && !TextUtils.isEmpty(stream) && TDVConstants.sParseStreamUniqueNames.indexOf(stream) >= 0) {
							Log.d(TAG, "NewsABQ, Play Stream...");
							newsPlayManager.isLiveRadioMode = true;
						} else {
							Log.d(TAG, "NewsABQ, Play Story...");
							newsPlayManager.isLiveRadioMode = false;
							NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
						}
					}
				} else {
					News news = newsPlayManager.findNewsById(articleID);
					String stream = intent.getStringExtra("stream");
					if (news == null && !TextUtils.isEmpty(stream) && TDVConstants.sParseStreamUniqueNames.indexOf(stream) >= 0) {
						newsPlayManager.isLiveRadioMode = true;
					}
					if (!TextUtils.isEmpty(articleID)) {
						NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
					}
				}
			}
		} else if (intent != null && intent.getBooleanExtra("notification", false) 
				&& "QuickUpdate".equalsIgnoreCase(intent.getStringExtra("actionType"))){
			Log.d(TAG, "Quick update from push");
			
			// The manager is fetched again; the listen report goes out whenever an id exists, even
			// when there is no URL to play.
			newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
			if(newsPlayManager != null) {
				String quickUpdateId = intent.getStringExtra("ID");
				String fileToPlay = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(quickUpdateId)) {
					sendQuickUpdateListenRequest(quickUpdateId);
				}
				
				// With no URL, playback resumes through the fragment's playControl.playAlways,
				// which only acts when NewsDetailFragment is showing.
				if (!TextUtils.isEmpty(fileToPlay)) {
					newsPlayManager.playSingleFile(fileToPlay);
				} else {
					playAlways();
				}
			}
		} else if (intent != null && intent.getBooleanExtra("com.ixrovex.tdv.rockoftalk.EXTRA_SETTINGS_LAUNCHER", false)) {
			Log.d(TAG, "The launcher is from Alarm Clock");
			playAlways();
			NewsPollPolicy.getInstance(this).handleEvent(this, 8);
		}

		if (intent != null && intent.getBooleanExtra("com.ixrovex.tdv.rockoftalk.INTENT_EXTRA_LOCAL_NOTIFICATION", false)) {
			Log.d(TAG, "The launcher is from local notification");
		}
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()...");
		// Reads the current news on every pause; the notification is skipped only after a back
		// exit.
		currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
		if (currentNews != null && !onBackPressed ) {
			NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);
		}
		// The pending ad is aborted: the flag is cleared first, the ad is terminated and finishMe
		// is called.
		if(adRequestInProgress){
			// Abort the pending ad request when leaving the screen
			adRequestInProgress = false;
			if (xappManager != null) {
				xappManager.terminateXappAd();
			}
			finishMe();
		}
		super.onPause();
	}
	
	/**
	 * Clears the field before walking the tree, so a second call does nothing. The depth counter
	 * is reset so the walk starts from zero; a garbage collection is requested once the drawables
	 * are released.
	 */
	public void leakCleanUpRootView(){
		if(mLeakContentView != null){
			ViewGroup v = mLeakContentView;
			mLeakContentView = null;
			mStackRecursions = 0;
			leakCleanUpChildsDrawables(v);
			System.gc();
		}
	}
	
	/**
	 * Depth-first and post-order: children are cleaned before their parent. The counter rises
	 * before each descent and falls after it, so at most 256 levels nest. When the counter reaches
	 * 256 the loop breaks, and that group's remaining children are not visited. A leaf view fails
	 * the ViewGroup cast, the exception is swallowed, and it goes straight to
	 * leakCleanUpDrawables.
	 */
	private void leakCleanUpChildsDrawables(View v) {
		if (v != null) {
			try {
				ViewGroup group = (ViewGroup) v;
				int childs = group.getChildCount();
				for (int i = 0; i < childs; i++) {
					if (!(256 > mStackRecursions)) {
						break;
					}
					mStackRecursions++;
					leakCleanUpChildsDrawables(group.getChildAt(i));
					mStackRecursions--;
				}
			} catch (Throwable e) {
			}
			leakCleanUpDrawables(v);
		}
	}

	/**
	 * The background's callback is cleared first so the drawable stops pointing back at the view,
	 * then the background is removed. The ImageView cast fails for other views and is swallowed,
	 * so only image views also lose their image drawable.
	 */
	private void leakCleanUpDrawables(View v) {
		if (v != null) {
			try {
				if (v.getBackground() != null) {
					v.getBackground().setCallback(null);
				}
			} catch (Throwable e) {
			}
			try {
				v.setBackgroundDrawable(null);
			} catch (Throwable e) {
			}
			try {
				ImageView imageView = (ImageView) v;
				imageView.setImageDrawable(null);
				imageView.setBackgroundDrawable(null);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()...");
		// Order of teardown: the application is notified, view drawables are released, event 10 is
		// sent, the launch flag is set for the next onCreate, each receiver that was created is
		// unregistered, then remote control and audio focus are released.
		NewsPlayApplication.getInstance().onActivityDestroyed(this);
		leakCleanUpRootView();
		NewsPollPolicy.getInstance(this).handleEvent(this, 10);
		SharedPreferenceHelper.setLaunchedFromNotification(this, true);
		
		if(playControlMediaControlReceiver != null) {
			unregisterReceiver(playControlMediaControlReceiver);
		}
		
		if(mAlarmSleepControlReceiver != null){
	        unregisterReceiver(mAlarmSleepControlReceiver);
	    }
		
		if (stationBroadCastReceiver != null) {
			unregisterReceiver(stationBroadCastReceiver);
		}
		
		if(RemoteControlClientManager.getInstance() != null){
			RemoteControlClientManager.getInstance().unregisterRemoteControl();
			RemoteControlClientManager.getInstance().clear();
		}
		
		MusicPlayerFocusHelper.getInstance().abandonAudioFocus(this);
		
		// Undoes the flag added in onCreate and onResume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens or closes the sliding menu.
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(com.ixrovex.tdv.rockoftalk.R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// While MySpin is connected, back does nothing. Otherwise onAdBackPressed may consume it
		// first.
		if (MySpinServerSDK.sharedInstance().isConnected()) {
			Log.d("MYSPIN", "Bosch is connected, disable back button");
		} else if (!onAdBackPressed()) {
			super.onBackPressed();
			Log.i(TAG, "onBackPressed()...");
			
			if (NewsPlayApplication.getInstance() != null && NewsPlayApplication.getInstance().getXappManager() != null)
				NewsPlayApplication.getInstance().getXappManager().setIsAdcompletedAtSesstionStarted(false);
			// The full teardown runs only when no ad is ready to play: notification, ad, greeting
			// and play service are stopped before the activity finishes.
			if(!NewsPlayApplication.readyToPlayAd){
				//clear the notification
				NewsPlayApplication.getInstance().getNewsPlayNotificationManager().removeNotification();
	            if (NewsPlayApplication.getInstance().getXappManager() != null) {
	            	NewsPlayApplication.getInstance().getXappManager().terminateXappAd();
	            }
				NewsPlayApplication.getInstance().getGreetingManager().stopGreeting();
				NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
				if (newsPlayManager != null) {
					newsPlayManager.setNewsPlayState(NewsPlayState.NONE);
					newsPlayManager.stopPlayService();
				}
				// commit writes synchronously, so the value is stored before finish.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("SHARED_PREFERENCES_theAppIsActivity", false);
				editor.commit();
				// Set before the activity's onPause and onStop run, so they skip the notification
				// and the second upload.
				onBackPressed = true;
				// Each upload runs on its own thread and only when its array is non-empty. The
				// user-action array is reset after sending; the burst array is not touched here.
				if(NewsPlayApplication.getInstance().getNetworkManager().isNetworkConnected(this)) {
					if(NewsPlayApplication.getInstance().getRecordUserActionArray() != null 
							&& NewsPlayApplication.getInstance().getRecordUserActionArray().length() >0){
						
						Thread thread = new Thread(new Runnable(){

							@Override
							public void run() {
								
								RecordUserActionRequest.sendToServer();
								NewsPlayApplication.getInstance().resetRecordUserActionArray();
							}
							
						});
						
						thread.start();
					}
		
					if(NewsPlayApplication.getInstance().getListenerBurstArray()!=null 
							&& NewsPlayApplication.getInstance().getListenerBurstArray().size()>0) {
						Thread thread = new Thread(new Runnable(){

							@Override
							public void run() {
								ListenerBurstRequest request = new ListenerBurstRequest();
								request.sendBurstRequest();
							}
							
						});
						
						thread.start();
					}
				}
				// The lock service is stopped before the activity finishes.
				LockService.forceStop();
				finish();
			}
		}
	}

	/**
	 * Sends the recorded user action statistics and the listener burst
	 * array to the server.
	 */
	@Override
	protected void onStop() {
	    // Paired with reportActivityStart in onStart.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
		Log.d(TAG, "onStop()...");

     
		// send the recorded user data action to server if array is not null
		if(NewsPlayApplication.getInstance().getNetworkManager().isNetworkConnected(this)) {
			
			// Skipped after a back exit, which has already started the same two uploads.
			if(!onBackPressed && NewsPlayApplication.getInstance().getRecordUserActionArray() != null 
					&& NewsPlayApplication.getInstance().getRecordUserActionArray().length()>0) {
				
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						
						RecordUserActionRequest.sendToServer();
						NewsPlayApplication.getInstance().resetRecordUserActionArray();
					}
				});
				thread.start();
			}
			
			if(!onBackPressed
					&& NewsPlayApplication.getInstance().getListenerBurstArray()!=null 
					&& NewsPlayApplication.getInstance().getListenerBurstArray().size()>0) {
				
				Thread thread = new Thread(new Runnable(){

					@Override
					public void run() {
						ListenerBurstRequest request = new ListenerBurstRequest();
						request.sendBurstRequest();
					}
					
				});
				
				thread.start();
			}	
		} 
		
		// The notification stays only while news or a greeting is playing.
		if(!NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying() && !NewsPlayApplication.getInstance().getGreetingManager().isGreetingPlaying()
				){
			//clear the notification
			if(NewsPlayApplication.getInstance().getNewsPlayNotificationManager() != null){
				NewsPlayApplication.getInstance().getNewsPlayNotificationManager().removeNotification();
			}
		}
		
		NewsPlayApplication.getInstance().onActivityStopped(this);
		
		try {
			// Paired with the registration in onStart; a failure is only logged.
			MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);		    	
			Log.d("MYSPIN", "onStop()-unregister connection listener");
		} catch(Exception e){
			Log.e(TAG, "onStop(), " + e.toString());
		}
	}
	
	/**
	 * onRestart get called when application got restarted 
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    Log.d(TAG, "onRestart()...");
			
		// All session checks run only when nothing is playing. A lastPause of 0 or less skips both
		// timeouts.
		if (!NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying()) {
			long lastPause = SharedPreferenceHelper.getLastPauseTimeStamp(this);
			// The times are in milliseconds: 900000 is 15 minutes and 1800000 is 30. For example,
			// after a 20-minute pause (1200000 ms) a new session starts and the arrays are
			// recreated, but the counters are kept. After 40 minutes both blocks run.
			if (lastPause > 0 && System.currentTimeMillis() - lastPause > 900000L) {
				Log.d(TAG, "Triton session timeout, execute new sessionid request");
				if(NewsPlayApplication.getInstance().shouldScheduleAds()
						&& NewsPlayNetworkManager.isConnected(this)){
					
					ListenerStartRequest startRequest = new ListenerStartRequest();
					startRequest.execute();
				}
				
				TrackerUtil.onEvent(this, "LISTENINGSESSION", "NewSession", "Resume", null);
				
				NewsPlayApplication.getInstance().resetQuickUpdateFlags();
				NewsPlayApplication.getInstance().createListenerBurstArray();
				NewsPlayApplication.getInstance().createRecordUserActionArray();
			}
				
			//quick update timer should be reset
			if(lastPause > 0 && System.currentTimeMillis() - lastPause > 1800000L){
				
				NewsPlayApplication.playCounter = 0;
				NewsPlayApplication.quickUpdateTrafficCount = 0;
			}
			
			if(lastPause > 0 && System.currentTimeMillis() - lastPause < 1800000L){
			}
			// Only brands whose package contains "newsplay" run the quick update, passing the
			// playCounter that may just have been reset to 0.
			if(NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay") && NewsPlayNetworkManager.isConnected(this)){
				QuickUpdateTask quickTask = new QuickUpdateTask(this,true,NewsPlayApplication.playCounter);
				quickTask.execute();
			}

		}		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()...");
		NewsPlayApplication.getInstance().onActivityStarted(this);
		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		try {
			// Failures are logged, and the activity keeps running without connection callbacks.
			MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
			Log.d("MYSPIN", "onStart()-register connection listener");
		} catch(Exception e){
			Log.e(TAG, "onStart(), " + e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()...");
		
		FragmentManager fm = this.getSupportFragmentManager();
		
		// MySpin or the debug flag selects NewsDetailBoschFragment. The fragment registered under
		// its tag is reused when the manager still holds one.
		if (MySpinServerSDK.sharedInstance().isConnected() || DEBUG_BOSCH) { // Bosch
			Log.d("MYSPIN", "MySpinServerSDK.sharedInstance() is connected");
			mAboveContentBosch = fm.findFragmentByTag("com.ixrovex.tdv.NewsDetailBosch");
			if (mAboveContentBosch == null) {
				mAboveContentBosch = new NewsDetailBoschFragment();
			}
			FragmentTransaction ft = fm.beginTransaction();
			
			// mAboveContent is removed explicitly in the same transaction that replaces the
			// content frame.
			if (mAboveContent != null) {
				ft.remove(mAboveContent);
			}
			
			ft.replace(R.id.content_frame, mAboveContentBosch,
					"com.ixrovex.tdv.NewsDetailBosch");			
			ft.commitAllowingStateLoss();
			Log.d("MYSPIN", "init bosch screen");

		} else {
			Log.d("MYSPIN", "MySpinServerSDK.sharedInstance() is not connected");
			
			// The live-radio branch neither reads nor updates mAboveContent.
			if( newsPlayManager != null && newsPlayManager.isLiveRadioMode) {
				Fragment fragment = fm.findFragmentByTag("com.ixrovex.tdv.LiveRadioFragment");
				if (fragment == null) {
					fragment = new LiveRadioFragment();
				}
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				ft.replace(R.id.content_frame, fragment,
						"com.ixrovex.tdv.LiveRadioFragment");
				ft.commitAllowingStateLoss();
				Log.i(TAG, "onResume, turn to station fragment");
			} else {
				Log.i(TAG, "onResume, turn to newsdetai fragment");
				// Reuses the tagged NewsDetailFragment if present and removes any Bosch fragment
				// before the replace.
				mAboveContent = fm.findFragmentByTag("com.ixrovex.tdv.NewsDetail");
				if (mAboveContent == null) {
					mAboveContent = new NewsDetailFragment();
				}
				FragmentTransaction ft = fm.beginTransaction();
				
				if (mAboveContentBosch != null) {
					ft.remove(mAboveContentBosch);
				}
				
				ft.replace(R.id.content_frame, mAboveContent,
						"com.ixrovex.tdv.NewsDetail");
				ft.commitAllowingStateLoss();
			}
		}
		
		// Re-adds keep-screen-on while playing, since the sleep-timer receiver and onDestroy clear
		// it.
		if( newsPlayManager != null && newsPlayManager.isPlaying() ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * To update the status of Live Radio in menu
	 * @param bool whether it is playing or not
	 */
	public void updateLiveRadioInMenus(boolean bool) {
		// Looks up the menu fragment by the tag set in onCreate; if it is absent or of another
		// type, only an error is logged.
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("com.ixrovex.tdv.SettingsMenu");
		if (fragment != null && fragment instanceof SettingsMenuFragment) {
			((SettingsMenuFragment) fragment).updateLiveRadioImage(bool);
		} else {
			Log.e(TAG, "The fragment is null or is not SettingsMenuFragment");
		}
	}
	
	public void registerMyTouchListener(MyTouchListener touchListener) {
		myTouchListeners.add(touchListener);
	}

	public void unRegisterMyTouchListener(MyTouchListener touchListener) {
		myTouchListeners.remove(touchListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		SlidingMenu slidingMenu = getSlidingMenu();
		// Listeners see touches only while the menu is closed; every event still goes on to super.
		if(slidingMenu != null && !slidingMenu.isMenuShowing()) {
			for (MyTouchListener listener: myTouchListeners) {
				listener.onTouchEvent(ev);
			}
		}

		//Double check following statement to avoid exception
		boolean bln = false;
		
		try {
			// An exception from super is logged and the event is reported as not consumed (false).
			bln = super.dispatchTouchEvent(ev);
		} catch(Exception e){
			Log.e(TAG,"EXCEPTION CALLING SUPER OF dispatchTouchEvent");
			e.printStackTrace();
		}
		
		return bln;
	}
	
	public void shareWithApp() {
		try {
			// One targeted ACTION_SEND intent is built per installed text/plain handler. If the
			// package or class name contains "twitter", that handler gets share_app_twitter_text;
			// the others get share_app_text.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			PackageManager pm = getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
			if (resInfo != null && !resInfo.isEmpty()) {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				for (ResolveInfo info : resInfo) {
					Intent targeted = new Intent(Intent.ACTION_SEND);
					targeted.setType("text/plain");
					targeted.putExtra(Intent.EXTRA_SUBJECT, "Check out \""
							+ this.getResources().getString(R.string.app_name)
							+ "\"");
					ActivityInfo activityInfo = info.activityInfo;
					if (activityInfo.packageName.contains("twitter")
							|| activityInfo.name.contains("twitter")) {
						targeted.putExtra(
								Intent.EXTRA_TEXT,
								getString(
										com.ixrovex.tdv.rockoftalk.R.string.share_app_twitter_text,
										getString(R.string.app_name)));
					} else {
						targeted.putExtra(Intent.EXTRA_TEXT, getString(
								com.ixrovex.tdv.rockoftalk.R.string.share_app_text,
								getString(R.string.app_name)));
					}
					targeted.setPackage(activityInfo.packageName);
					targetedShareIntents.add(targeted);
				}
				if (targetedShareIntents != null
						&& !targetedShareIntents.isEmpty()) {
					// The first targeted intent becomes the chooser's main entry and the rest go
					// in EXTRA_INITIAL_INTENTS. For example, three handlers give one main intent
					// plus two initial intents.
					Intent chooserIntent = Intent.createChooser(
							targetedShareIntents.remove(0), "Choose App");
					if (chooserIntent != null) {
						chooserIntent.putExtra(
								Intent.EXTRA_INITIAL_INTENTS,
								targetedShareIntents
										.toArray(new Parcelable[] {}));
						startActivity(chooserIntent);
					}
				} else {
					Log.d(TAG, "shareWithApp(), targetedShareIntent is null");
					Intent maskIntent = new Intent(Intent.ACTION_SEND);
					maskIntent.setType("text/plain");
					maskIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out \""
							+ this.getResources().getString(R.string.app_name)
							+ "\"");
					maskIntent.putExtra(Intent.EXTRA_TEXT, getString(
							com.ixrovex.tdv.rockoftalk.R.string.share_app_text,
							getString(R.string.app_name)));
					maskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(maskIntent, "Choose App"));
				}
			}
		} catch (Exception e) {
			if(e != null){
				Log.e(TAG, "shareWithApp(), " + e.toString());
			}
		}
    }
	
	/**
	 * @Methods: sendQuickUpdateListenRequest
	 * @Params: String id --quickupdate id
	 * @Description: Send Quick Update listen Request back to server
	 */
	protected void sendQuickUpdateListenRequest(String quickUpdateId) {
		// The id is copied to a final local so the runnable can capture it; nothing is sent while
		// offline.
		final String id = quickUpdateId;
		if(NewsPlayNetworkManager.isConnected(getApplicationContext())){
			
			Thread thread = new Thread(new Runnable(){

				@Override
				public void run() {
					// Records a QUICKUPDATE "Listen" action with value "100" and the current time
					// for the current user.
					RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(getApplicationContext()).userId,id
							,"QUICKUPDATE",
							"Listen","100",System.currentTimeMillis());
				}
				
			});
			
			thread.start();
		}
	}
	
	/**
	 * Each playback helper acts only when the content frame holds a NewsDetailFragment; with
	 * LiveRadioFragment or the Bosch fragment showing, it does nothing.
	 */
	private void playAlways() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentById(com.ixrovex.tdv.rockoftalk.R.id.content_frame);
		if (fragment != null && fragment instanceof NewsDetailFragment) {
			((NewsDetailFragment) fragment).playControl.playAlways(this);
		}
	}
	
	private void play() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentById(com.ixrovex.tdv.rockoftalk.R.id.content_frame);
		if (fragment != null && fragment instanceof NewsDetailFragment) {
			((NewsDetailFragment) fragment).playControl.play(this);
		}
	}
	
	private void playNext() {
	    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
	    if(fragment != null && fragment instanceof NewsDetailFragment){
	        ((NewsDetailFragment) fragment).playControl.playNext(this);
	    }
	}
	
	private void playLast() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null && fragment instanceof NewsDetailFragment) {
			((NewsDetailFragment) fragment).playControl
					.playLast();
		}
	}
	
	private void pause() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null && fragment instanceof NewsDetailFragment) {
			((NewsDetailFragment) fragment).playControl
					.pause(this);
		}
	}
	
	@Override
	public void onConnectionStateChanged(boolean connected) {
		Log.d(TAG, "onConnectionStateChanged()");
		// The boolean argument is ignored; the SDK is asked for its state directly. On a
		// disconnect the news player pauses and any Xapp ad is terminated.
		if (!MySpinServerSDK.sharedInstance().isConnected()) {
			Log.d(TAG, "onConnectionStateChanged(), MySpinServerSDK is not connected, pause news");

			// when the MySpin is disconnected, pause the news main player
			newsPlayManager.pauseNews();
			try {
				if (NewsPlayApplication.getInstance().getXappManager() != null) {
					NewsPlayApplication.getInstance().getXappManager().terminateXappAd();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public class PlayControlMediaControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Next maps to playNext and previous to playLast. The literal code 85, pause and play
			// all call play(); other keys are ignored.
			if (ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				
				switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					playNext();
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					playLast();
					break;
				case 85:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					play();
					break;
				}
			}
		}
	}
	
	/**
	 * LiveRadioFragment replaces the content unless the current station exists and is
	 * NEWS_SELECTABLE. The existing tagged fragment is reused when found, and any exception is
	 * swallowed.
	 */
	public void turnToNewsStation() {
		try {
			Station currentStation = NewsPlayApplication.getInstance().getStationManager().getCurrentStation();
			FragmentManager fm = getSupportFragmentManager();
			if (currentStation == null || currentStation.selectableState != Station.NEWS_SELECTABLE ) {
				Fragment fragment = fm.findFragmentByTag("com.ixrovex.tdv.LiveRadioFragment");
				if (fragment != null && fragment instanceof LiveRadioFragment) {
					Log.i(TAG, "turnToNewsStation, fragment is LiveRadioFragment");
				}
				if (fragment == null) {
					fragment = new LiveRadioFragment();
				}
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, fragment,
						"com.ixrovex.tdv.LiveRadioFragment");
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {}
	}
	
	public class AlarmSleepControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG , "AlarmSleepControlReceiver: " + action);
			// When the timer fires, playback pauses and both sleep columns are zeroed, so the next
			// handleSleepTimer sees type 0. Text updates are cancelled, listeners are told to
			// refresh, and keep-screen-on is cleared.
			if ("com.ixrovex.AlarmSleepController.ACTION_SLEEP_TIMER_EVENT".equals(action)) {
				pause();
				Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME,null);
				ContentValues values = new ContentValues();
				values.put("SLEEP_TIMER_TYPE", 0);
				values.put("SLEEP_REMAINING_TIME", 0);
				context.getContentResolver().update(
						uri,
						values,
						null,
						null);
				AlarmSleepController.getInstance().cancelUpdateSleepTimerText(context);
				AlarmHelper.updateSleepRemainingTime(context);

				context.sendBroadcast(
						new Intent("com.ixrovex.AlarmSleepController.ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT")
						.putExtra("com.ixrovex.tdv.rockoftalk.EXTRA_ALARM_SLEEP_TIMER", true));
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
	
	public View getErrorView() {
		// Each call sets a click listener that hides the error view when tapped.
		View view = findViewById(R.id.error);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
		return view;
	}

}
