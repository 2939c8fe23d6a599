/*
 * Runs news reloads in the background as queued intents: the static schedule methods take a
 * shared, reference-counted partial wake lock, pack the reload options into extras and start the
 * service. onHandleIntent then handles each intent on the worker thread, releases one lock count
 * and broadcasts whether the reload succeeded. Depending on the extras, an intent does one of
 * these: a manual reload, a background download, a greeting or boot reload, a notification article
 * fetch, or a quick update that plays a single file while the news list refreshes. Failures and
 * pager updates are posted to a Handler created with the service, which shows a not-connected
 * dialog or refreshes the view pager. Reload times are stamped into a content provider table
 * before refreshing.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.TDVApiResult;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.tasks.GetNewsArticleTaskWrapper;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TDVService extends IntentService {
	private static final String TAG = TDVService.class.getSimpleName();
	/**
	 * Looked up reflectively in the constructor. If the lookup fails it stays null, and intent
	 * redelivery keeps IntentService's default.
	 */
	private Method setIntentRedeliveryMethod = null;
	private final Object[] setIntentRedeliveryArgs = new Object[1];
	private static final Class<?>[] setIntentRedeliveryParamTypes = new Class[] { boolean.class };

	private int corePoolSize = 5; 
	private int maximumPoolSize = 10; 
	private int keepAliveTime = 10;
	/**
	 * Bounded to 10 entries. With 5 core and 10 maximum threads, new tasks fill the core threads
	 * first, then the queue, then extra threads. For example, a 21st task running at once is
	 * rejected with RejectedExecutionException under the default policy.
	 */
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
	private Executor mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

	private static final String LOCK_NAME = "NewsPlay SyncService";
	/**
	 * One wake lock shared by every service instance and caller. It is volatile and created lazily
	 * under the class lock in getLock.
	 */
	private static volatile PowerManager.WakeLock systemLock = null;
	/**
	 * Static, so it outlives service instances; registerCallback replaces it and
	 * unregisterCallback drops the reference.
	 */
	private static TDVApiResult.Callback callback;

	/**
	 * These are message codes for mHandler; the value 26 is handled there too, sent through
	 * greeting preparation.
	 */
	private static final int WHAT_SHOW_RETRY_DIALOG = 1001;
	private static final int WHAT_UPDATE_VIEW_PAGER = 1002;

	private static final String Extra_manualReload = "com.ixrovex.tdv.rockoftalk.Extra_manualReload";
	private static final String Extra_fromNotification = "com.ixrovex.tdv.rockoftalk.Extra_fromNotification";
	private static final String Extra_fromQuickUpdate = "com.ixrovex.tdv.rockoftalk.Extra_fromQuickUpdate";
	private static final String Extra_appOnBackground = "com.ixrovex.tdv.rockoftalk.Extra_appOnBackground";

	private static final String Extra_boot = "com.ixrovex.tdv.rockoftalk.Extra_boot";
	private static final String Extra_needReloadGreeting = "com.ixrovex.tdv.rockoftalk.Extra_needReloadGreeting";
	private static final String SERVICE_NAME = "SyncService";

	private TDVApiResult apiResult;

	public interface QuickUpdateCallback {
		public abstract void callback(String fileUrl);
		public abstract void onError();
	}

	public TDVService() {
		super(SERVICE_NAME);
		// When setIntentRedelivery(boolean) is found, calling it with true asks the system to
		// redeliver the last intent if the process is killed mid-work. Every reflection failure is
		// swallowed, so construction never fails.
		try {
			setIntentRedeliveryMethod = ReflectionHelper.getMethod(getClass(),
					"setIntentRedelivery", setIntentRedeliveryParamTypes);

			if (setIntentRedeliveryMethod != null) {
				setIntentRedeliveryArgs[0] = true;
				try {
					setIntentRedeliveryMethod.invoke(this,
							setIntentRedeliveryArgs);
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * Because this is synchronized and static, concurrent first calls create only one lock. It
	 * returns null if creation threw; the caller's acquire then throws and lands in that caller's
	 * catch.
	 */
	private synchronized static PowerManager.WakeLock getLock(Context context) {
		if (systemLock == null) {
			try {
				PowerManager mgr = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);

				systemLock = mgr
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
				// Reference counting pairs each acquire in the schedule methods with one release
				// in onHandleIntent. The device stays awake until every pending request has given
				// back its count.
				systemLock.setReferenceCounted(true);
			} catch (Throwable t) {
				Log.e(TAG, "getLock(), error when obtaining log : " + t);
			}
		}

		return (systemLock);
	}

	/**
	 * Schedules a news update
	 * <p>
	 * Acquires the wake lock and starts the service; onHandleIntent releases
	 * it when the update is finished.
	 * 
	 * @param context
	 *            any Context will do; the lock will come from it
	 * @param svcClass
	 *            the class implementing the service
	 * @param reloadType
	 *            information of reload
	 */
	public static void scheduleUpdate(Context context,
			Class<TDVService> svcClass, final NewsPollPolicy.ReloadType reloadType) {
		try {
			PowerManager.WakeLock lock = getLock(context.getApplicationContext());

			Log.d(TAG, "scheduleUpdate() started, acquiring lock : " + lock);
			// Acquired before startService, so the device cannot sleep between scheduling and
			// onHandleIntent picking the intent up.
			lock.acquire();

			Intent i = new Intent(context, svcClass);

			i.putExtra(Extra_boot, reloadType.isBoot);
			i.putExtra(Extra_needReloadGreeting, reloadType.needGreeting);
			// Set explicitly so onHandleIntent skips the manual branch and falls through to the
			// background, greeting or normal paths.
			i.putExtra(Extra_manualReload, false);
			i.putExtra(Extra_fromNotification, reloadType.notificationID);
			i.putExtra(Extra_fromQuickUpdate, reloadType.fileUrl);
			i.putExtra(Extra_appOnBackground, reloadType.isBackground);

			try {
				context.startService(i);
			} catch (RuntimeException e) {
				// The service will never see this intent, so its count is released here.
				// Rethrowing sends the error to the outer catch, which only logs it.
				lock.release();
				throw e;
			}
		} catch (Throwable t) {
			Log.d(TAG, "scheduleUpdate() error when acquiring lock : " + t);
		}
	}

	/**
	 * Start a news reload by a manual refresh
	 * 
	 * @param context
	 *            any Context will do; the lock will come from it
	 * @param svcClass
	 *            the class implementing the service
	 */
	public static void scheduleUpdateManual(Context context,
			Class<TDVService> svcClass) {
		try {
			PowerManager.WakeLock lock = getLock(context.getApplicationContext());

			Log.d(TAG, "scheduleUpdateManual() started, acquiring lock : "
					+ lock);
			lock.acquire();

			Intent i = new Intent(context, svcClass);

			// Only this extra is set, so onHandleIntent takes the manual branch and every other
			// extra reads as its default.
			i.putExtra(Extra_manualReload, true);

			try {
				context.startService(i);
			} catch (RuntimeException e) {
				lock.release();
				throw e;
			}
		} catch (Throwable t) {
			Log.d(TAG, "scheduleUpdateManual() error when acquiring lock : "
					+ t);
		}
	}

	public static void registerCallback(TDVApiResult.Callback activity) {
		callback = activity;
	}

	public static void unregisterCallback() {
		callback = null;
	}

	@Override
	public void onDestroy() {
		((ThreadPoolExecutor) mThreadPoolExecutor).shutdown();
		super.onDestroy();
	}

	/**
	 * Runs on IntentService's single worker thread, one intent at a time, so two intents never
	 * touch apiResult together. Every return still passes through finally, which releases one
	 * wake-lock count and sends the hide broadcast.
	 */
	protected final void onHandleIntent(Intent intent) {
		try {
			apiResult = null;
			final User currentUser = UserHelper.getCurrentUser(this);

			if (currentUser == null) {
				Log.d(TAG, "onHandleIntent() the current user is empty.");
				return;
			}

			// Obtained up front but sent only on failure. arg1 tells which path failed: 1 for
			// boot, 2 for greeting, 3 for a normal reload, 4 for manual.
			Message msg = null;
			if (mHandler != null) {
				msg = mHandler.obtainMessage(WHAT_SHOW_RETRY_DIALOG);
			}
			final NewsPlayManager newsPlayManager = NewsPlayApplication
					.getInstance().getNewsPlayManager();

			// A manual reload shows the reload indicator, stamps RELOAD_TIME and refreshes,
			// regardless of playback state.
			if (intent.getBooleanExtra(Extra_manualReload, false)) {
				Log.i(TAG, "Extra_manualReload");
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent(
								"COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));
				updateReloadTime(this);
				apiResult = NewsHelper.refreshNews(this, currentUser.userId,
						"PLAY_STATE_RELOAD_NEWS", false);
				if (apiResult == null
						|| apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
					if (mHandler != null && msg != null) {
						msg.obj = apiResult;
						msg.arg1 = 4;
						mHandler.sendMessage(msg);
					}
				}
				return;
			} else if (intent.getBooleanExtra(Extra_appOnBackground, false)) {
				Log.d(TAG,
						"onHandleIntent() app on background, will download news...");
				// Background downloads stamp BG_RELOAD_TIME instead of RELOAD_TIME and post no
				// retry dialog on failure.
				updateBgReloadTime(this);
				apiResult = NewsHelper.refreshNews(this, currentUser.userId,
						"PLAY_STATE_RELOAD_NEWS");
				return;
			}

			boolean needReloadGreeting = intent.getBooleanExtra(
					Extra_needReloadGreeting, false);

			// A scheduled reload does not interrupt playing news unless a greeting reload was
			// requested. For example, with needReloadGreeting false and news playing, the method
			// returns here and the hide broadcast reports not done.
			if (newsPlayManager != null && !needReloadGreeting
					&& newsPlayManager.isPlaying()) {
				Log.d(TAG,
						"onHandleIntent() the current news is playing.");
				return;
			}

			// Pending resource work is dropped before the reload replaces the news.
			ResourceManager.getInstance().cancelQueue();

			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));

			if (needReloadGreeting) {
				updateReloadTime(this);
				boolean boot = intent.getBooleanExtra(Extra_boot, false);

				if (boot) {
					Log.d(TAG, "PLAY_STATE_RELOAD_NEWS");
					apiResult = NewsHelper.refreshNews(this,
							currentUser.userId, "PLAY_STATE_RELOAD_NEWS", false);
				} else {
					Log.d(TAG, "PLAY_STATE_RELOAD_GREETING");
					apiResult = NewsHelper.refreshNews(this,
							currentUser.userId, "PLAY_STATE_RELOAD_GREETING");
				}

				if (apiResult == null
						|| apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
					if (mHandler != null && msg != null) {
						msg.obj = apiResult;

						if (boot) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 2;
						}

						mHandler.sendMessage(msg);
					}
				} else {
					// prepare the greeting data
					if (!SharedPreferenceHelper.isLaunchedFromNotification(this)
							&& !boot) {
						Log.d(TAG, "Not LaunchedFromNotification...");
						GreetingManager greetingManager = NewsPlayApplication
								.getInstance().getGreetingManager();						

						if (greetingManager != null) {
							greetingManager.prepareData(mHandler);
						}
					}
				}
			} else {
				updateReloadTime(this);

				final String notificationID = intent
						.getStringExtra(Extra_fromNotification);
				String fileUrl = intent.getStringExtra(Extra_fromQuickUpdate);

				// On the notification path the article fetch runs asynchronously and this method
				// returns at once. As a result apiResult stays null and the hide broadcast reports
				// not done; the news refresh happens later on a new thread started from
				// onComplete.
				if (!TextUtils.isEmpty(notificationID)) {
					Log.i("TTT", "GetNewsArticleTaskWrapper");
					new GetNewsArticleTaskWrapper(
							new GetNewsArticleTaskWrapper.GetNewsArticleTaskWrapperCallback() {
								@Override
								public void updateUI(boolean needRefreshAdapter) {
									if (mHandler != null) {
										Message msg = mHandler
												.obtainMessage(WHAT_UPDATE_VIEW_PAGER);
										msg.obj = needRefreshAdapter;
										mHandler.sendMessage(msg);
									}
									onComplete();
								}

								@Override
								public void onComplete() {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG,
													"GetNewsArticleTaskWrapper Complete, Refresh News...");
											TDVApiResult notificationResult = NewsHelper
													.refreshNews(
															TDVService.this,
															currentUser.userId,
															"PLAY_STATE_RELOAD_FROM_NOTIFICATION",
															false);
											Log.d(TAG,
													"apiResult: "
															+ String.valueOf(notificationResult));
										}
									}).start();
								}
							}).execute(notificationID);
					return;

				} else if (!TextUtils.isEmpty(fileUrl) && newsPlayManager != null) {
					if (newsPlayManager.isPlaying()) {
						newsPlayManager.pauseNews();
					}

					QuickUpdateTask quickUpdateTask = new QuickUpdateTask(this,
							false, 0);

					// From Honeycomb on, AsyncTask.execute runs tasks one after another on a
					// single thread. Using the pool here keeps this task from waiting behind other
					// AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Log.d(TAG, "Quick Update Start...");
						quickUpdateTask
								.executeOnExecutor(
										mThreadPoolExecutor,
										new QuickUpdateCallback[] { new QuickUpdateCallback() {
											@Override
											public void callback(String fileUrl) {
												Log.d(TAG, "Quick Update Done");
												newsPlayManager
														.setNewsPlayState(NewsPlayState.PLAY);
												newsPlayManager
														.playSingleFile(fileUrl);
											}

											@Override
											public void onError() {
												newsPlayManager
														.setNewsPlayState(NewsPlayState.PLAY);
												newsPlayManager
														.playFirstNews();
											}
										} });
					} else {
						Log.d(TAG, "Quick Update Start...");
						quickUpdateTask.execute(new QuickUpdateCallback[] { new QuickUpdateCallback() {
							@Override
							public void callback(String fileUrl) {
								Log.d(TAG, "Quick Update Done");
								newsPlayManager
										.setNewsPlayState(NewsPlayState.PLAY);
								newsPlayManager.playSingleFile(fileUrl);
							}

							@Override
							public void onError() {
								newsPlayManager
										.setNewsPlayState(NewsPlayState.PLAY);
								newsPlayManager.playFirstNews();
							}
						} });
					}

					apiResult = NewsHelper
							.refreshNews(this, currentUser.userId,
									"PLAY_STATE_RELOAD_NEWS");
				} else {
					apiResult = NewsHelper
							.refreshNews(this, currentUser.userId,
									"PLAY_STATE_RELOAD_NEWS");
				}

				// A failed or missing result posts the retry dialog with arg1 3 for the normal
				// path.
				if (apiResult == null
						|| apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
					if (mHandler != null && msg != null) {
						msg.obj = apiResult;
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
				} else {
					if (!TextUtils.isEmpty(notificationID)) {
						Log.i(TAG,
								"TextUtils.isEmpty(notificationID) == false  newsPlayManager.playNews() ");
						newsPlayManager.playNews();
					}
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "onHandleIntent() Exception when handling update", t);
		} finally {
			try {
				PowerManager.WakeLock lock = getLock(this.getApplicationContext());
				Log.d(TAG,
						"onHandleIntent() update finished, releasing lock : "
								+ lock);

				// The isHeld check avoids releasing a lock with no count left, for instance when
				// the intent did not come through a schedule method. Releasing an under-locked,
				// reference-counted wake lock throws.
				if (lock.isHeld()) {
					lock.release();
				}
			} catch (Throwable t) {
				Log.e(TAG, "onHandleIntent() error when releasing lock : ", t);
			}

			try {
				Intent i = new Intent(
						"COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");

				// apiResult is an instance field, reset at the start of each intent. On the
				// notification path, and when the user is missing or news is playing, it is null.
				if (apiResult == null
						|| apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
					i.putExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", false);
				} else {
					i.putExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", true);
				}

				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the current time in milliseconds to RELOAD_TIME with no selection, so the provider
	 * decides which rows match. It is called before each foreground reload.
	 */
	public static void updateReloadTime(Context context) {
		Uri uri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
		ContentValues values = new ContentValues();
		values.put("RELOAD_TIME", System.currentTimeMillis());
		context.getContentResolver().update(uri, values, null, null);
	}

	public static void updateBgReloadTime(Context context) {
		Uri uri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
		ContentValues values = new ContentValues();
		values.put("BG_RELOAD_TIME", System.currentTimeMillis());
		context.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the service.
	 * Messages sent from the worker thread and from task callbacks are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 26: greeting finished loading
			if (msg.what == 26) {
				Log.d(TAG,
						"mHandler.what == EVENT_LOAD_GREETING_DONE. Don't play news after reload");
			} else if (msg.what == WHAT_SHOW_RETRY_DIALOG) {
				Log.d(TAG, "mHandler.what == WHAT_SHOW_RETRY_DIALOG");
				NewsPlayNetworkManager
						.showNotConnectedDialog(NewsPlayApplication
								.getInstance().getCurrentActivity());
				NewsPlayApplication.getInstance().getNewsPlayManager()
						.pauseNews();
				// Drops any retry messages still queued, so several failures in a row show the
				// dialog once.
				mHandler.removeMessages(WHAT_SHOW_RETRY_DIALOG);
			} else if (msg.what == WHAT_UPDATE_VIEW_PAGER) {
				NewsPlayManager newsPlayManager = NewsPlayApplication
						.getInstance().getNewsPlayManager();
				// msg.obj is the Boolean from updateUI. Null or false refreshes the pager alone;
				// true also refreshes its adapter.
				if (msg.obj == null || (boolean) msg.obj == false) {
					newsPlayManager.updateViewPager();
				} else {
					if (msg != null && (boolean) msg.obj == true) {
						newsPlayManager.updateViewPagerWithAdapter();
					}
				}
			}
		}
	};
}
