package vallelin.sdk.util;

/**
 * 
 * Encapsulates the listener and event data required to dispatch
 * the event to a given consumer.
 * 
 *
 */
final class NotificationDispatch implements Runnable {
	final Object payload;
	final String type;
	final NotificationControllerImpl controller;
	final ListenerEntry listener;
	
	NotificationDispatch(NotificationControllerImpl controller,ListenerEntry listener,String type,Object payload) {
		this.controller = controller;
		this.listener = listener;
		this.type = type;
		this.payload = payload;
	}	

	@Override
	public final void run() {		
		// The whole EventData is passed as the payload. An exception from the callback is not
		// caught here.
		listener.callback.onEvent(type, payload);		
	}
}
