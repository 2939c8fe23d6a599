/*
 * Posts a custom-layout notification for the current news item with play/pause, rewind and next
 * buttons, and turns presses on those buttons back into player calls. Each button fires a
 * PLAY_ACTION broadcast whose PLAY_TYPE extra names the action. The receiver registered in the
 * constructor hands that code to a Handler, which calls the application's NewsPlayManager. A
 * second, auto-cancelling notification with its own id announces prefetched content. The
 * constructor needs NewsPlayApplication.getInstance() to be set, since both the context and the
 * receiver registration come from it.
 */
package com.ixrovex.tdv.rockoftalk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

public class NewsPlayNotificationManager {
	public static final String TAG = "NewsPlayNotification";
	
	private Context context;
	private NotificationManager nm;
	private PlayActionBroadcastReceiver playActionBroadcastReceiver;
	public static final String PLAY_ACTION = "com.ixrovex.tdv.rockoftalk.notification.play.action";
	public static final String PLAY_TYPE = "play_type";
	/**
	 * PLAY, NEXT and REWIND serve both as Handler message codes and, in setNotification, as the
	 * PendingIntent request codes for their buttons.
	 */
	public static final int PLAY = 1;
	public static final int NEXT = 3;
	public static final int REWIND = 4;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, so
	 * player calls run on that thread. The application and player are looked up on each message,
	 * and a missing one drops the message with a log. Any unknown code is ignored, including 0
	 * from a broadcast without the extra.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handler msg.what= " + msg.what);
			if (NewsPlayApplication.getInstance() == null) {
				Log.e(TAG, "NewsPlayApplication.getInstance() is null");
				return;
			}
			NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
			if (newsPlayManager == null) {
				Log.e(TAG, "newsPlayManager is null");
				return;
			}
			switch (msg.what) {
			case PLAY:
				if (newsPlayManager.isPlaying()) {
					NewsPlayApplication.getInstance().getNewsPlayManager().pauseNews();
					Log.i(TAG, "handler  pause");
				} else {
					Log.i(TAG, "playManager.playNews()");
					NewsPlayApplication.getInstance().getNewsPlayManager().playNews();
					Log.i(TAG, "handler  PLAY");
				}
				break;
			case REWIND:
				NewsPlayApplication.getInstance().getNewsPlayManager().rewindNews();
				break;
			case NEXT:
				Log.i(TAG, "handler  play next");
				NewsPlayApplication.getInstance().getNewsPlayManager().playNextNews(true);
				break;
			default:
				break;
			}
		}
	};
	public NewsPlayNotificationManager() {
		this.context = NewsPlayApplication.getInstance();
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		playActionBroadcastReceiver = new PlayActionBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(PLAY_ACTION);
		// The receiver is registered on the application context and stays registered until
		// unregisterReceiver is called on that context.
		this.context.registerReceiver(playActionBroadcastReceiver, intentFilter);
	}
	
	private class PlayActionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PLAY_ACTION.equalsIgnoreCase(intent.getAction())) {
				// The handler comes from the application's manager instance rather than this one,
				// so a handler installed there through setHandler is the one that receives the
				// action.
				Handler app_handler = NewsPlayApplication.getInstance().getNewsPlayNotificationManager().getHandler();
				// Queued messages are cleared first, so a burst of taps runs only the latest
				// action. For example, two quick NEXT taps advance once if the first has not been
				// handled yet.
				app_handler.removeCallbacksAndMessages(null);
				int playActionInt = intent.getIntExtra(PLAY_TYPE, 0);
				Log.i(TAG, "==================receive broadcast from playActionInt" + playActionInt);
				Message message = app_handler.obtainMessage(playActionInt);
				app_handler.sendMessage(message);
			}
		}
		
	}
	
	/**
	 * The play icon reflects isPlaying() only when the notification is built, so it shows the
	 * current state only if rebuilt after playback changes. A null news leaves any posted
	 * notification as it is.
	 */
	public void setNotification(News news) {
		
		if (news == null) {
			return;
		}
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
		} else {
			
		}
		
		contentView.setTextViewText(R.id.notification_content_tv, news.headline);
		
		Intent intentMain = new Intent(Intent.ACTION_MAIN);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		intentMain.setClass(context, MainActivity.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The launcher action and category plus these flags bring an existing task forward rather
		// than stacking a new MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		// With no player, neither image is set and the layout's own image stays.
		if (newsPlayManager != null) {
			if (newsPlayManager.isPlaying()) {
				contentView.setImageViewResource(R.id.play_iv,R.drawable.news_play_button_pause);
				Log.i(TAG, "isPlaying=true");
			} else {
				contentView.setImageViewResource(R.id.play_iv, R.drawable.news_play_button_play);
				Log.i(TAG, "isPlaying=false");
			}
		}
		
		Intent intentPlay = new Intent(PLAY_ACTION);
		intentPlay.putExtra(PLAY_TYPE, PLAY);
		// The request codes 1, 4 and 3 keep the three broadcasts as separate PendingIntents. They
		// share an action and differ only in extras, which Android does not compare, so with one
		// shared code every button would carry the first intent's PLAY_TYPE.
		PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, 1, intentPlay, 0);
		contentView.setOnClickPendingIntent(R.id.play_iv, pendingIntentPlay);
		
		Intent intentRewind = new Intent(PLAY_ACTION);
		intentRewind.putExtra(PLAY_TYPE, REWIND);
		PendingIntent pendingRewind = PendingIntent.getBroadcast(context, 4, intentRewind, 0);
		contentView.setOnClickPendingIntent(R.id.rewind_iv, pendingRewind);

		Intent intentNext= new Intent(PLAY_ACTION);
		intentNext.putExtra(PLAY_TYPE, NEXT);
		PendingIntent pendingNext = PendingIntent.getBroadcast(context, 3, intentNext, 0);
		contentView.setOnClickPendingIntent(R.id.play_next_iv, pendingNext);
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		
		// Title and text are blank because the RemoteViews layout supplies the visible content. A
		// tap opens the app without dismissing the notification, but it is not ongoing, so it can
		// still be swiped away.
		Notification notification = new NotificationCompat.Builder(context)
		.setContentTitle("")
		.setContentText("")
		.setContent(contentView)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(bitmap)
		.setTicker(news.headline)
		.setAutoCancel(false)
		.setOngoing(false)
		.build();
		
		// R.string.app_name serves as the notification id, so each call replaces the previous
		// player notification and removeNotification cancels that same one.
		nm.notify(R.string.app_name, notification);
	}
	
	public void removeNotification() {
		if (nm != null) {
			nm.cancel(R.string.app_name);
		}
	}
	
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Uses its own id, R.string.local_notification_id, so it appears alongside the player
	 * notification, and auto-cancel dismisses it on tap.
	 */
	public void sendLocalNotificationForPrefetch(String contentText) {
		Intent intentMain = new Intent(Intent.ACTION_MAIN);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		intentMain.setClass(context, MainActivity.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Marks the launch intent so the activity it starts can see that it came from this
		// notification.
		intentMain.putExtra( "com.ixrovex.tdv.rockoftalk.INTENT_EXTRA_LOCAL_NOTIFICATION", true);
		if (context == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		
		// Request code 0 and an intent matching setNotification's in action, category and
		// component resolve to the same PendingIntent. FLAG_UPDATE_CURRENT replaces that
		// PendingIntent's extras with these.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(contentText)
		.setLargeIcon(bitmap)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true)
		.setOngoing(false)
		.build();
		
		nm.notify(R.string.local_notification_id, notification);
	}
}
