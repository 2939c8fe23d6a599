package vallelin.sdk;

import vallelin.sdk.model.AdResult;

/**
 * The Class AdCompletedRunnable.
 */
final class AdCompletedRunnable implements Runnable {

    /**
	 * Instantiates a new ad completed runnable.
	 * 
	 * @param host
	 *            the host
	 * @param result
	 *            the result
	 */
    AdCompletedRunnable(ListenerManagerImpl host, final AdResult result) {
        this.host = host;
		this.result = result;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // Reads host.listener when run. If it is null by then, the completion is dropped and
		    // no call is made.
		    if (host.listener != null)
		    host.listener.onAdCompleted(result);
	    }
	    
	    /** The host. */
	    final ListenerManagerImpl host;
		    
		    /** The result. */
		    final AdResult result;
}
