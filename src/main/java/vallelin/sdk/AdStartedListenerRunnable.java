package vallelin.sdk;

/**
 * The Class AdStartedListenerRunnable.
 */
final class AdStartedListenerRunnable implements Runnable {

    /**
	 * Instantiates a new ad started listener runnable.
	 * 
	 * @param host
	 *            the host
	 * @param listener
	 *            the listener
	 * @param ad
	 *            the ad
	 */
    AdStartedListenerRunnable(ListenerManagerImpl host, XappAdsListener listener,
			Advertisement ad) {
        this.host = host;
		this.listener = listener;
		this.advertisement = ad;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
		    // Calls the listener captured at construction, not host.listener, so replacing the
		    // host's listener afterwards does not redirect this call.
		    listener.onAdStarted(advertisement);
	    }
	    
	    
	    /** The host. */
	    final ListenerManagerImpl host;
	    
	    /** The advertisement. */
	    final Advertisement advertisement;
	    
	    /** The listener. */
	    final XappAdsListener listener;
}
