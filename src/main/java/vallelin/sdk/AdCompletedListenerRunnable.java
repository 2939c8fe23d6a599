package vallelin.sdk;

import vallelin.sdk.model.AdResult;

/**
 * The Class AdCompletedListenerRunnable.
 */
final class AdCompletedListenerRunnable implements Runnable {

    /**
	 * Instantiates a new ad completed listener runnable.
	 * 
	 * @param host
	 *            the host
	 * @param listener
	 *            the listener
	 * @param result
	 *            the result
	 */
    AdCompletedListenerRunnable(ListenerManagerImpl host, XappAdsListener listener,
			final AdResult result) {
        this.host = host;
		this.listener = listener;
		this.result = result;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // Calls the listener captured at construction, not host.listener, so replacing the
		    // host's listener afterwards does not redirect this completion.
		    listener.onAdCompleted(result);
	    }
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The listener. */
		    final XappAdsListener listener;
		    
		    /** The result. */
		    final AdResult result;
}
