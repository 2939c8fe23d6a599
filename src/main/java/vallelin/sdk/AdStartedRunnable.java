package vallelin.sdk;

/**
 * The Class AdStartedRunnable.
 */
final class AdStartedRunnable implements Runnable {

    /**
	 * Instantiates a new ad started runnable.
	 * 
	 * @param host
	 *            the host
	 * @param ad
	 *            the ad
	 */
    AdStartedRunnable(ListenerManagerImpl host, Advertisement ad) {
        this.host = host;
		this.advertisement = ad;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // Reads host.listener when run, not when built, so whichever listener is set at that
        // moment gets the call. It must be non-null then.
        host.listener.onAdStarted(advertisement);
    }
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
	    
	    /** The advertisement. */
	    final Advertisement advertisement;
}
