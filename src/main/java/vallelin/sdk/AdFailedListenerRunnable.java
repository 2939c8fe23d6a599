package vallelin.sdk;

import vallelin.sdk.model.Error;

/**
 * The Class AdFailedListenerRunnable.
 */
final class AdFailedListenerRunnable implements Runnable {

    /**
	 * Instantiates a new ad failed listener runnable.
	 * 
	 * @param host
	 *            the host
	 * @param listener
	 *            the listener
	 * @param error
	 *            the error
	 */
    AdFailedListenerRunnable(ListenerManagerImpl host, XappAdsListener listener,
			final Error error) {
        this.host = host;
		this.listener = listener;
		this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // Calls the listener captured at construction, not host.listener, so replacing the
		    // host's listener afterwards does not redirect this call.
		    listener.onAdFailed(error);
	    }
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The listener. */
		    final XappAdsListener listener;
		    
		    /** The error. */
		    final Error error;
}
