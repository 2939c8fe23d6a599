package vallelin.sdk;

/**
 * The Class XappAdsStartedListenerRunnable.
 */
final class XappAdsStartedListenerRunnable implements Runnable {

    /**
	 * Instantiates a new xapp ads started listener runnable.
	 * 
	 * @param host
	 *            the host
	 * @param listener
	 *            the listener
	 */
    XappAdsStartedListenerRunnable(ListenerManagerImpl host, XappAdsListener listener) {
        this.host = host;
		this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // onXappAdsStarted is declared to throw InterruptedException, which Runnable.run
		    // cannot rethrow, so it is caught here and its stack trace printed.
		    try {
				listener.onXappAdsStarted();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
	    }
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
	    
	    /** The listener. */
	    final XappAdsListener listener;
}
