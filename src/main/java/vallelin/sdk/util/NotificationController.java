package vallelin.sdk.util;

import android.app.Notification;
import android.app.NotificationManager;

import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

/**
 * Manages {@link EventListener}s for the SDK.
 * 
 * 
 * 
 */
public interface NotificationController {

	/**
	 * @return reference to the default {@link android.app.Notification.Builder}
	 *         instance.
	 */
	public Notification.Builder getDefaultBuilder();

	/**
	 * Provides an externally generated {@link android.app.Notification.Builder}
	 * that is returned by {@link #getBuilder()}.
	 * 
	 * @param builder the notification builder.
	 */
	public void setBuilder(Notification.Builder builder);

	/**
	 * 
	 * Allows a registration callback for the given {@link EventType}.
	 * 
	 * @param eventInstance
	 *            the object that is consuming an event.
	 * @param type
	 *            the type of event to add a callback invoker for.
	 * @param callback
	 *            the callback to invoke when an event has occured.
	 */
	public void addObserver(Object eventInstance, EventType type,
			EventListener callback);

	/**
	 * 
	 * Initiates the dispatch logic for the current {@link EventListener} list.
	 * 
	 * Any listeners registered for the {@link EventType} of the {@link EventData} that has been posted will receive the event.
	 *            
	 * @param data the {@link EventData} carrying the message.
	 */
	public void post(EventData data);

	/**
	 * Sets the flag that isConfigured returns.
	 */
	public void setActive(boolean isActive);

	/**
	 * Returns whatever setBuilder last supplied. It is not filled in from getDefaultBuilder, so it
	 * may be null.
	 */
	public Notification.Builder getBuilder();

	/**
	 * The system notification service, obtained from the application context.
	 */
	public NotificationManager getNotificationManager();

	public boolean isConfigured();

	/**
	 * Returns a counter kept by the implementation.
	 */
	public int getNotificationId();

	/**
	 * Sets whether the SDK's notifications are dismissed when tapped (true until set).
	 */
	public void setDismissNotifications(boolean dismiss);

	/**
	 * Whether the notification ActionState posts for an action is dismissed when tapped.
	 */
	public boolean isDismissNotifications();
}
