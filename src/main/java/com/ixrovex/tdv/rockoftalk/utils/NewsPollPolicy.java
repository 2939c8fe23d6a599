/*
 * Decides, for each app or system event, whether to ask for a news reload and when the next poll
 * alarm should fire. handleEvent first reads the last foreground poll time, the last background
 * poll time and the last pre-fetch alarm date from the reload-time table. It then branches on the
 * event code: most branches compare the time since the last poll with a one-hour limit, pass a
 * ReloadType to TDVService through performUpdate, and re-arm one elapsed-time alarm with
 * scheduleTimer. Timer events also limit background pre-fetching to fixed morning and afternoon
 * windows and to when a network is up. The article id and the file url are static fields, so they
 * must be set before the notification and quick-update events that read them.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.notification.NewsPlayNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewsPollPolicy {

	private static final String TAG = NewsPollPolicy.class.getSimpleName();
	private static final boolean DEBUG = false;
	public static final int EVENT_BOOT = 1;
	public static final int EVENT_BACK_APP = 2;
	public static final int EVENT_TIMER = 3;
	public static final int EVENT_MANUAL = 4;
	public static final int EVENT_HTTP_TIME_OUT = 5;
    public static final int EVENT_BACKLIGHT_ON = 6;
    public static final int EVENT_LAUNCH_APP_FROM_NOTIFICATION = 7;
    public static final int EVENT_ALARM_DISMISS = 8;
    public static final int EVENT_LAUNCH_APP_FROM_QUICKUPDATE = 9; 
	public static final int EVENT_OUT = 10;
	/**
	 * Bounds in minutes for random poll delays; the MIN value plus up to 10 minutes also gives the
	 * common 3 to 13 minute delay.
	 */
	private static final int MAX_TIMEOUT = 60;
	private static final int MIN_TIMEOUT = 3;
	private static final int WIFI_FG_MAX_TIMEOUT = 13;
	private static final int WIFI_FG_MIN_TIMEOUT = 3;
	/**
	 * Hours and minutes read by checkPreFetchTime and setAlarmForFetch; PRE_FETCH_PM_MIN is both
	 * the start minute of the 15 o'clock window and the end minute of the 16 o'clock window.
	 */
	private static final int PRE_FETCH_AM_BEGIN = 6;
	private static final int PRE_FETCH_AM_END = 7;
	private static final int PRE_FETCH_PM_BEGIN = 15;
	private static final int PRE_FETCH_PM_MIN = 45;
	private static final int PRE_FETCH_PM_END = 16;

	/**
	 * Millisecond delays; each product fits in an int, so computing them before widening to long
	 * does not overflow (24 hours is 86,400,000).
	 */
	private static final long TIMEOUT_2_MIN = 1000 * 60 * 2;
	private static final long TIMEOUT_5_MIN = 1000 * 60 * 5;
	private static final long TIMEOUT_10_MIN = 1000 * 60 * 10;
	private static final long TIMEOUT_30_MIN = 1000 * 60 * 30;
	private static final long TIMEOUT_1_HR = 1000 * 60 * 60;
	private static final long TIMEOUT_3_HR = 1000 * 60 * 60 * 3;
	private static final long TIMEOUT_24_HR = 1000 * 60 * 60 * 24;
	
	private static final Logger logger = LoggerFactory.getLogger();
	
	private static NewsPollPolicy sInstance;
	
	/**
	 * Static, so a value set through getInstance(context, articleID) stays in place for later
	 * notification-launch events until it is overwritten.
	 */
	private static String sArticleID;
	
	private static String sFileUrl;
	
	/**
	 * SimpleDateFormat is not thread-safe; here it is only used for log text inside handleEvent.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private NewsPollPolicy() {
	}

	/**
	 * The logging configurator runs once, when the single instance is first created; later calls
	 * return the same object and ignore the context.
	 */
	public static synchronized NewsPollPolicy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NewsPollPolicy();
			PropertyConfigurator.getConfigurator(context).configure();
		}
		
		return sInstance;
	}
	
	/**
	 * Stores the article id before returning the instance; EVENT_LAUNCH_APP_FROM_NOTIFICATION
	 * passes it on as the ReloadType notification id.
	 */
	public static synchronized NewsPollPolicy getInstance(Context context, String articleID) {
		sArticleID = articleID;
		return getInstance(context);
	}
	
    /* File url of the news to download on EVENT_LAUNCH_APP_FROM_QUICKUPDATE. */
	public void setFileUrl(String fileUrl) {
		sFileUrl = fileUrl;
	}

	public void handleEvent(final Context context, final int event) {
		handleEvent(context, event, 0);
	}
	
	/**
	 * alarmEvent is only read for EVENT_HTTP_TIME_OUT, where it names the event whose update
	 * should be retried; the two-argument overload passes 0.
	 */
	public void handleEvent(final Context context, final int event, final int alarmEvent) {
		final String eventName = getEventTag(event);
        Log.e(TAG,  "handleEvent : " + eventName);

		if (context == null) {
			Log.e(TAG, "handleEvent : error: context is null.");
		} else {

			// These defaults stay in place when the table has no row, so tlastpoll of 0 makes
			// every "within one hour" check fail and forces a reload.
			long tlastpoll = 0;
			long bg_tlastpoll = 0;
			String alarm_last = "";
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(
						UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null),
						new String[]{"RELOAD_TIME", "BG_RELOAD_TIME", "ALARM_PRE_FETCH_TIME"},
						 null,null, null);

				if (cursor != null && cursor.moveToFirst()) {
					tlastpoll = cursor.getLong(0);
					bg_tlastpoll = cursor.getLong(1);
					alarm_last = cursor.getString(2);
				}
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
				}
			}
				
			// If the play manager cannot be reached, playback counts as stopped and the reload
			// branches are used.
			boolean isPlaying = false;
			try{
				isPlaying = NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying();
			}catch(Exception e){
				Log.e(TAG, "Get News State: " + e.toString());
			}
			
			long tc = System.currentTimeMillis();

			Date date = new Date(tlastpoll);
			// Each log call tries the microlog logger first and falls back to android.util.Log if
			// it throws.
			try{
				logger.debug(DateUtils.currentTimeLabel() + ", onEvent(), received : " + eventName
						+ " : last-poll:" + sdf.format(date) 
						+ "; last-bg-poll: " + sdf.format(new Date(bg_tlastpoll)) 
						+ "; current:" + tc
						+ "; delta:" + (tc - tlastpoll));
			}catch(Exception e){
				Log.i(TAG, "onEvent(), received : " + eventName
						+ " : last-poll:" + sdf.format(date) 
						+ "; current:" + tc
						+ "; delta:" + (tc - tlastpoll));
			}
			
			switch (event) {
	
			case EVENT_BOOT:
				SharedPreferenceHelper.setNowPlayingPreference(context, "brand");
				NewsPlayApplication.getInstance().getStationManager().initStation();
				ReloadType reloadType = new ReloadType(true, true, null, null, false);
				performUpdate(context, reloadType);
				// Math.random() is in [0,1), so random*10+3 is in [3,13) and rint rounds it to a
				// whole 3 to 13 minutes; for example 0.96 gives 12.6, which rounds to 13.
				int timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
				scheduleTimer(context, timeout * 60 * 1000);
				break;
	
			case EVENT_BACKLIGHT_ON:
				//Dont update again and again
				if(isPlaying) {
					try{
						logger.debug(DateUtils.currentTimeLabel() + ", The news is playing");
					}catch(Exception e){
						Log.d(TAG, "The news is playing");
					}
					if(!NewsPlayApplication.getInstance().getNewsPlayManager().isNativePhoneGoing()){
						scheduleTimer(context, TIMEOUT_5_MIN);
					}
				} else {
					// The tc >= tlastpoll test makes a last-poll time in the future (for example
					// after the clock moved back) count as stale, which leads to a reload.
					if (tc >= tlastpoll
							&& (tc - tlastpoll) <= TIMEOUT_1_HR) {
						try{
							logger.debug(DateUtils.currentTimeLabel() + ", < 30 minutes");
						}catch(Exception e){
							Log.d(TAG, "< 30 minutes");
						}
	
					} else {
						SharedPreferenceHelper.setNowPlayingPreference(context, "brand");
						reloadType = new ReloadType(false, true, null, null, false);
						performUpdate(context, reloadType);
					}
					timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
					scheduleTimer(context, timeout * 60 * 1000);
				}
				break;

			case EVENT_LAUNCH_APP_FROM_NOTIFICATION:
				reloadType = new ReloadType(false, false, sArticleID, null, false);
				performUpdate(context, reloadType);
				timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
				scheduleTimer(context, timeout * 60 * 1000);
				break;
			
			// Unlike the other foreground events, this branch re-arms no poll timer.
			case EVENT_ALARM_DISMISS:
				if (tc >= tlastpoll
						&& (tc - tlastpoll) <= TIMEOUT_1_HR) {
					try{
						logger.debug(DateUtils.currentTimeLabel() + " < 30 minutes, Play News");
					}catch(Exception e){
						Log.d(TAG, "< 30 minutes, Play News");
					}
				}else{
					reloadType = new ReloadType(false, true, null, null, false);			
					performUpdate(context, reloadType);
				}
				break;
			/* Download the news at the file url given by the quick update. */
			case EVENT_LAUNCH_APP_FROM_QUICKUPDATE:
				reloadType = new ReloadType(false, false, null, sFileUrl, false);
				performUpdate(context, reloadType);
				timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
				scheduleTimer(context, timeout * 60 * 1000);
				break;
				
			// Same as the backlight case, but the station is also re-initialized before a reload,
			// and the 5-minute delay is set even during a phone call.
			case EVENT_BACK_APP:
				if(isPlaying) {
					try{
						logger.debug(DateUtils.currentTimeLabel() + ", The news is playing");
					}catch(Exception e){
						Log.d(TAG, "The news is playing");
					}
					scheduleTimer(context, TIMEOUT_5_MIN);
				} else {
					if (tc >= tlastpoll
							&& (tc - tlastpoll) <= TIMEOUT_1_HR) {
						try{
							logger.debug(DateUtils.currentTimeLabel() + ", < 30 minutes");
						}catch(Exception e){
							Log.d(TAG, "< 30 minutes");
						}
	
					} else {
						SharedPreferenceHelper.setNowPlayingPreference(context, "brand");
						NewsPlayApplication.getInstance().getStationManager().initStation();
						reloadType = new ReloadType(false, true, null, null, false);
						performUpdate(context, reloadType);
					}
					timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
					scheduleTimer(context, timeout * 60 * 1000);
				}
				break;
	
			case EVENT_TIMER:
				
				
				// Wall-clock time decides pre-fetching, while the poll alarm itself is timed from
				// elapsed real time.
				Calendar currentCal = Calendar.getInstance();

                int hourOfDay = currentCal.get(Calendar.HOUR_OF_DAY);
                int minute = currentCal.get(Calendar.MINUTE);
                try{
    				logger.debug("HOUR: " + currentCal.get(Calendar.HOUR) + ", AM/PM: " + (currentCal.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM") + ", HOUR_OF_DAY: "+  hourOfDay + ", MINUTE: " + minute);
                }catch(Exception e){
					Log.d(TAG, "HOUR: " + currentCal.get(Calendar.HOUR) + ", AM/PM: " + (currentCal.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM") + ", HOUR_OF_DAY: "+  hourOfDay + ", MINUTE: " + minute);
                }

				/* Pre-fetch only inside the morning and afternoon pre-fetch windows */
                if (checkPreFetchTime(hourOfDay, minute)) {

                    // Wi-Fi counts as available when the radio is enabled, even if it is not
                    // connected; either that or a connected network allows a pre-fetch.
                    final WifiManager wifiManager = (WifiManager) NewsPlayApplication.getInstance().getBaseContext().getSystemService(Context.WIFI_SERVICE);
                    boolean wifiState = false;
                    if (wifiManager != null) {
                        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                            wifiState = true;
                        } else {
                            wifiState = false;
                        }
                    }
                    final boolean isNetworkConnected = NewsPlayNetworkManager.networkConnected(context);
                    try {
                        logger.debug(DateUtils.currentTimeLabel() + ", wifiState: " + wifiState + "; appOnForeground: " + TDVConstants.appOnForeground + "; isNetworkConnected: " + isNetworkConnected);
                    } catch (Exception e) {
                        Log.d(TAG, "wifiState: " + wifiState + "; appOnForeground: " + TDVConstants.appOnForeground + " ;isNetworkConnected: " + isNetworkConnected);
                    }


                    if (wifiState || isNetworkConnected) {

                        // Calendar.MONTH is zero-based and nothing is zero-padded, so this key
                        // only matches keys built the same way in setAlarmForFetch.
                        String year = "" + currentCal.get(Calendar.YEAR);
                        String month = "" + currentCal.get(Calendar.MONTH);
                        String day = "" + currentCal.get(Calendar.DAY_OF_MONTH);

                        String currDate = year + month + day;
                        logger.debug("The current day: " + currDate);

                        // The windows end by 16:45, so the 17:00 alarm is always set for today and
                        // today's key is stored; for example, a timer at 15:50 sets the alarm, and
                        // a later timer at 16:20 finds the same key and skips it.
                        if (!currDate.equals(alarm_last)) {
                            setAlarmForFetch(context);
                        }


					if (TDVConstants.appOnForeground) {
						try{
							logger.debug(DateUtils.currentTimeLabel() + ", The app on foreground");
						}
						catch (Exception e) {
							Log.d(TAG, "The app on foreground");
						}
	
						// In the foreground during a window, polling repeats every 3 to 13 minutes
						// without a reload here.
						timeout = (int) Math.rint(Math.random() * 10 + WIFI_FG_MIN_TIMEOUT);
						scheduleTimer(context, timeout * 60 * 1000);
					} else {
						// Background reloads use their own last-poll time, so at most one runs per
						// hour; in both branches the next check comes 30 minutes later.
						if (tc >= bg_tlastpoll
								&& (tc - bg_tlastpoll) <= TIMEOUT_1_HR) {
							try{
								logger.debug(DateUtils.currentTimeLabel() + ", < 1 hour");
							}catch(Exception e){
								Log.d(TAG, " < 1 hour");
							}
							scheduleTimer(context, TIMEOUT_30_MIN);
						} else {

							// The last flag marks the reload as background work.
							reloadType = new ReloadType(false, true, null, null, true);			
							performUpdate(context, reloadType);
							scheduleTimer(context, TIMEOUT_30_MIN);
	                        /* Before noon, notify the user that fresh news is ready */
                            if (hourOfDay < PRE_FETCH_AM_END+5) {
                                NewsPlayNotificationManager notificationManager = NewsPlayApplication.getInstance().getNewsPlayNotificationManager();
                                if (NewsPlayApplication.getInstance() != null && notificationManager != null) {
                                    logger.debug("Send Notification to listen");
                                    notificationManager.sendLocalNotificationForPrefetch("Fresh news is waiting for you to listen.");
                                }
                            }
						}

					}
                    } else {
                        try {
                            logger.debug(DateUtils.currentTimeLabel() + ", The network is not connected");
                        } catch (Exception e) {
                            Log.d(TAG, "The network is not connected");
                        }
                        timeout = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
                        scheduleTimer(context, timeout * 60 * 1000);
                    }
                    
					
					
					
				} else {
					try{
						logger.debug(DateUtils.currentTimeLabel() + ", It is nowhere on this interval");
					}catch(Exception e){
						Log.d(TAG, "It is nowhere on this interval");
					}
					// Outside the windows the next timer check is random*57+3 rounded, so 3 to 60
					// minutes later.
					timeout = (int) Math.rint(Math.random() * (MAX_TIMEOUT - MIN_TIMEOUT) + MIN_TIMEOUT);
					scheduleTimer(context, timeout * 60 * 1000);
				}
				break;
			case EVENT_MANUAL:
				{
					performUpdateManual(context);
					int timeout1 = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
					scheduleTimer(context, timeout1 * 60 * 1000);
				}
				break;
			case EVENT_HTTP_TIME_OUT:

				// Retries the update kind of the event that timed out: a manual update, a reload
				// without greeting for timer, a boot reload for boot, and otherwise a reload with
				// greeting.
				if(alarmEvent == NewsPollPolicy.EVENT_MANUAL) {
					performUpdateManual(context);
				}
				else if (alarmEvent == NewsPollPolicy.EVENT_TIMER) {
					reloadType = new ReloadType(false, false, null, null, false);					
					performUpdate(context, reloadType);
				}
			    else if (alarmEvent == NewsPollPolicy.EVENT_BOOT) {
					reloadType = new ReloadType(true, true, null, null, false);					
					performUpdate(context, reloadType);
				} else {
						reloadType = new ReloadType(false, true, null, null, false);				
						performUpdate(context, reloadType);
				}
				
				int timeout2 = (int) Math.rint(Math.random() * 10 + MIN_TIMEOUT);
				scheduleTimer(context, timeout2 * 60 * 1000);
				break;
	
			// Cancels the pending poll alarm and schedules nothing, so polling stops until another
			// event arms it again.
			case EVENT_OUT:
				cancelTimer(context);
				break;

			default:
				break;
				
			}
		}
	}
	
	//
	//	Set an alarm for the pre-fetch receiver at 17:00 and store its date
	//

	private void setAlarmForFetch(Context context) {
		try{
			logger.debug(DateUtils.currentTimeLabel() + ", Set alarm for pre-fetch...");
		}catch(Exception e){
			Log.d(TAG, "Set alarm for pre-fetch...");
		}
		// This PendingIntent targets PollPolicyReceiver, so it does not replace the poll alarm
		// that scheduleTimer builds for RepeatingAlarmReceiver, even though both use request code
		// 0.
		Intent intent = new Intent(context, PollPolicyReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, PRE_FETCH_PM_END+1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// If that time has already passed today, use tomorrow.
		if (calendar.getTimeInMillis() < Calendar.getInstance()
				.getTimeInMillis()) {
			calendar.add(Calendar.DATE, 1);
		}
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

		// The stored key uses the alarm's own date, in the same unpadded year, zero-based month,
		// day form that handleEvent compares against.
		String year = "" + calendar.get(Calendar.YEAR);
		String month = "" + calendar.get(Calendar.MONTH);
		String day = "" + calendar.get(Calendar.DAY_OF_MONTH);

		String alarmTime = year + month + day;

		Uri uri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
		ContentValues values = new ContentValues();
		values.put("ALARM_PRE_FETCH_TIME", alarmTime);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Returns true from 6:00 to 7:59, from 15:45 to 15:59 and from 16:00 to 16:45; for example
	 * 16:30 gives true, while 16:50 and 15:30 give false.
	 */
	private boolean checkPreFetchTime(int hourOfDay, int minute) {
		return (hourOfDay == PRE_FETCH_AM_BEGIN
				|| hourOfDay == PRE_FETCH_AM_END
				|| (hourOfDay == PRE_FETCH_PM_BEGIN && minute >= PRE_FETCH_PM_MIN) 
				|| (hourOfDay == PRE_FETCH_PM_END && minute <= PRE_FETCH_PM_MIN)) ? true : false;
	}
	
	/**
	 * Inner (non-static) class, so instances need an enclosing NewsPollPolicy; it holds the
	 * options that TDVService.scheduleUpdate receives for one reload.
	 */
	public class ReloadType {
		public boolean isBoot = false;
		public boolean needGreeting = false;
		public String notificationID = null;
		public String fileUrl = null;
		public boolean isBackground = false;

		public ReloadType(boolean isBoot, boolean needGreeting, String notificationID, String fileUrl, boolean isBackground) {
			this.isBoot = isBoot;
			this.needGreeting = needGreeting;
			this.notificationID = notificationID;
			this.fileUrl = fileUrl;
			this.isBackground = isBackground;
		}
	}

	/**
	 * Only logs and hands the options to TDVService; the reload itself runs there, not in this
	 * method.
	 */
	private void performUpdate(Context context, ReloadType reloadType) {
		System.out.println("NewsPollPolicy.performUpdate context = [" + context + "], reloadType.isBoot = [" + reloadType.isBoot + "]");
		try{
			logger.debug(DateUtils.currentTimeLabel() + ", Perform Update");
		}catch(Exception e){
			Log.d(TAG, "Perform Update, " + DateUtils.currentTimeLabel());
		}

		TDVService.scheduleUpdate(context, TDVService.class, reloadType);
	}

	private void performUpdateManual(Context context) {
		try{
			logger.debug(DateUtils.currentTimeLabel() + ", Perform Update Manually");
		}catch(Exception e){
			Log.d(TAG, "Perform Update Manually, " + DateUtils.currentTimeLabel());
		}
		
		TDVService.scheduleUpdateManual(context, TDVService.class);
	}

	/**
	 * Every call builds an equal PendingIntent (same receiver, request code 0), so cancel and then
	 * set leaves exactly one pending poll; ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock
	 * changes do not move it.
	 */
	private static synchronized void scheduleTimer(Context context, long timeout) {
		long NPT = SystemClock.elapsedRealtime() + timeout;

		try{
			logger.debug(DateUtils.currentTimeLabel() + ", Schedule Poll Timer(): next " + DateUtils.getLabelForEventInTime(timeout));
		}catch(Exception e){
			Log.d(TAG, "Schedule Poll Timer(): next " + DateUtils.getLabelForEventInTime(timeout));
		}
		Intent intent = new Intent(context, RepeatingAlarmReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, NPT, sender);		
	}

	/**
	 * Builds the same PendingIntent as scheduleTimer so that AlarmManager matches and removes the
	 * pending poll.
	 */
	private static synchronized void cancelTimer(Context context) {
		try{
			logger.debug(DateUtils.currentTimeLabel() + ", Cancel Timer");
		}catch(Exception e){
			Log.d(TAG, "Cancel Timer, " + DateUtils.currentTimeLabel());
		}
		Intent intent = new Intent(context, RepeatingAlarmReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	/**
	 * Gives the log name of an event code, or "EVENT_UNKNOWN" for any code outside 1 to 10.
	 */
	private static final String getEventTag(int eventID)
	{
		String eventTag ="EVENT_UNKNOWN";

		switch(eventID){
		case EVENT_BOOT :
			eventTag ="EVENT_BOOT";
		break;
		case EVENT_BACK_APP :
			eventTag ="EVENT_BACK_APP";
		break;
		case EVENT_TIMER :
			eventTag ="EVENT_TIMER";
		break;
		case EVENT_MANUAL :
			eventTag ="EVENT_MANUAL";
		break;
		case EVENT_HTTP_TIME_OUT :
			eventTag ="EVENT_HTTP_TIME_OUT";
		break;
		case EVENT_BACKLIGHT_ON :
			eventTag ="EVENT_BACKLIGHT_ON";
		break;
		case EVENT_LAUNCH_APP_FROM_NOTIFICATION :
			eventTag ="EVENT_LAUNCH_APP_FROM_NOTIFICATION";
		break;
		case EVENT_ALARM_DISMISS :
			eventTag ="EVENT_ALARM_DISMISS";
		break;
		case EVENT_LAUNCH_APP_FROM_QUICKUPDATE :
			eventTag ="EVENT_LAUNCH_APP_FROM_QUICKUPDATE";
		break;
		case EVENT_OUT :
			eventTag ="EVENT_OUT";
		break;
		default:
			break;
		}

		return eventTag;
	}

}
