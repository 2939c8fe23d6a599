package vallelin.sdk;

import vallelin.sdk.model.AdResult;

/**
 * The Class AdCompletedRunnable2.
 */
final class AdCompletedRunnable2 implements Runnable {

    /**
	 * Instantiates a new ad completed runnable2.
	 * 
	 * @param host
	 *            the host
	 * @param result
	 *            the result
	 */
    AdCompletedRunnable2(ListenerManagerImpl host, final AdResult result) {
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
