package vallelin.sdk;

import vallelin.sdk.model.Error;

/**
 * The Class AdRequestFailedRunnable.
 */
final class AdRequestFailedRunnable implements Runnable {

    /**
	 * Instantiates a new ad request failed runnable.
	 * 
	 * @param host
	 *            the host
	 * @param request
	 *            the request
	 * @param error
	 *            the error
	 */
    AdRequestFailedRunnable(ListenerManagerImpl host, AdRequest request,
			final Error error) {
        this.host = host;
		this.request = request;
		this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		// Reads host.listener when run, so it must be non-null then. The request and error are
		// passed exactly as given at construction.
		host.listener.onAdRequestFailed(request, error);
	}
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The request. */
		    final AdRequest request;
		    
		    /** The error. */
		    final Error error;
}
