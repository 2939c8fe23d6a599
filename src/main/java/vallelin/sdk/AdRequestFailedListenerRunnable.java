package vallelin.sdk;

import vallelin.sdk.model.Error;

/**
 * The Class AdRequestFailedListenerRunnable.
 */
final class AdRequestFailedListenerRunnable implements Runnable {

    /**
	 * Instantiates a new ad request failed listener runnable.
	 * 
	 * @param host
	 *            the host
	 * @param listener
	 *            the listener
	 * @param request
	 *            the request
	 * @param error
	 *            the error
	 */
    AdRequestFailedListenerRunnable(ListenerManagerImpl host,
			XappAdsListener listener, AdRequest request, final Error error) {
        this.host = host;
		this.listener = listener;
		this.request = request;
		this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // Calls the listener captured at construction, not host.listener, so replacing the
		    // host's listener afterwards does not redirect this call. The request and error pass
		    // through unchanged.
		    listener.onAdRequestFailed(request, error);
	    }
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The listener. */
		    final XappAdsListener listener;
		    
		    /** The request. */
		    final AdRequest request;
		    
		    /** The error. */
		    final Error error;
}
