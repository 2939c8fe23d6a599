package vallelin.sdk.util;

import vallelin.sdk.callbacks.EventListener;

/**
 * Pairs a registered event consumer with its callback.
 *
 * @see NotificationController
 */
final class ListenerEntry {
	private Object target;
	/**
	 * Package-private so NotificationDispatch can invoke it directly.
	 */
	EventListener callback;

	public ListenerEntry(Object target, EventListener callback) {
		this.target = target;
		this.callback = callback;
	}
}
