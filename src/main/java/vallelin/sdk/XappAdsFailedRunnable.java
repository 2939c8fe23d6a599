package vallelin.sdk;

import vallelin.sdk.model.Error;

/**
 * The Class XappAdsFailedRunnable.
 */
final class XappAdsFailedRunnable implements Runnable {

    /**
	 * Instantiates a new xapp ads failed runnable.
	 * 
	 * @param host
	 *            the host
	 * @param error
	 *            the error
	 */
    XappAdsFailedRunnable(ListenerManagerImpl host, Error error) {
        this.host = host;
		this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // Reads host.listener when run, not when built, so whichever listener is set at that
        // moment gets the call. It must be non-null then.
        host.listener.onXappAdsFailed(error);
    }
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
	    
	    /** The error. */
	    final Error error;
}
