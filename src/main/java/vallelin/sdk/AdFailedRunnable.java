package vallelin.sdk;

import vallelin.sdk.model.Error;

/**
 * The Class AdFailedRunnable.
 */
final class AdFailedRunnable implements Runnable {

    /**
	 * Instantiates a new ad failed runnable.
	 * 
	 * @param host
	 *            the host
	 * @param error
	 *            the error
	 */
    AdFailedRunnable(ListenerManagerImpl host, final Error error) {
        this.host = host;
		this.error = error;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // Reads host.listener when run, not when built, so whichever listener is set at that
        // moment gets the call. It must be non-null then.
        host.listener.onAdFailed(error);
    }
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The error. */
		    final Error error;
}
