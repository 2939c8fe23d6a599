/*
 * Keeps event listeners in a map keyed by the event type's string and, on post, schedules one
 * NotificationDispatch per registered listener on the worker handler, or the main handler when no
 * worker exists, so callbacks run after post returns. It also holds notification state: a default
 * builder created on Honeycomb and later, a caller-set builder, the system notification manager,
 * and flags for configuration and dismissal. Construction needs the SDK singleton's application
 * context.
 */
package vallelin.sdk.util;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

/**
 * Manages {@link EventListener}s for the SDK.
 * 
 * 
 * 
 */
public class NotificationControllerImpl implements NotificationController {
	private static final String TAG = NotificationControllerImpl.class.getName();
	/**
	 * Each list keeps registration order, and registering the same callback twice adds two
	 * entries, so it is called twice per post.
	 */
	private Map<String, List<ListenerEntry>> listeners;
	public Builder builder;
	private Builder defaultBuilder;
	private NotificationManager manager;
	/**
	 * Static, so setActive on any instance changes isConfigured for every instance.
	 */
	private static boolean active = false;
	public int count = 0;
	
	public NotificationControllerImpl() {
		listeners = new HashMap<String, List<ListenerEntry>>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Below Honeycomb the default builder stays null.
			defaultBuilder = new Notification.Builder(XappAds.getInstance().getApplicationContext());
		}
		manager = (NotificationManager) XappAds.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public final Builder getDefaultBuilder() {
		return defaultBuilder;
	}

	@Override
	public final void setBuilder(Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void addObserver(Object eventInstance, EventType type,
			EventListener callback) {
		String key = type.toString();
		List<ListenerEntry> consumers = listeners.get(key);
		if (consumers == null) {
			consumers = new ArrayList<ListenerEntry>();
			listeners.put(key, consumers);
		}
		consumers.add(new ListenerEntry(eventInstance, callback));
	}

	@Override
	public final void post(EventData data) {
		String key = data.type.toString();
		AppLog.debug(TAG, "PostingNotification: " + key);
		List<ListenerEntry> consumers = listeners.get(key);
		if (consumers != null) {
			for (ListenerEntry e : consumers) {
				// The handler is chosen again for each entry; listeners of one type are queued in
				// registration order.
				Handler handler = XappAds.getInstance().getXappThreadManager()
						.getWorkerHandler() == null ? XappAds.getInstance()
						.getXappThreadManager().getMainHandler() : XappAds.getInstance()
						.getXappThreadManager().getWorkerHandler();
				NotificationDispatch task = new NotificationDispatch(this, e,
						key, data);
				handler.post(task);
			}
		}
	}

	@Override
	public final void setActive(boolean isActive) {
		active = isActive;
	}

	@Override
	public final Builder getBuilder() {
		return builder;
	}

	@Override
	public final NotificationManager getNotificationManager() {
		return manager;
	}

	@Override
	public final boolean isConfigured() {
		return active;
	}

	@Override
	public final int getNotificationId() {
		return count;
	}

	/**
	 * True until setDismissNotifications is called.
	 */
	private boolean dismissNotifications = true;

	@Override
	public final void setDismissNotifications(boolean dismiss) {
		dismissNotifications = dismiss;
	}

	@Override
	public final boolean isDismissNotifications() {
		return dismissNotifications;
	}
}
