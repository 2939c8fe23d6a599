package vallelin.sdk.util;

import java.util.concurrent.ThreadFactory;

import vallelin.sdk.XappAds;

/**
 * Wraps a thread factory such that new thread instances will use the Xapp {@link Thread.UncaughtExceptionHandler} as their exception handler.
 * 
 * @see Thread
 * @see ThreadFactory
 * 
 */
public final class ExceptionHandlingThreadFactory implements ThreadFactory {
	ThreadFactory delegate;
	
	/**
	 * Creates a new thread factory.
	 * 
	 * @param delegate the factory implementation to wrap.
	 */
	public ExceptionHandlingThreadFactory(ThreadFactory delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public final Thread newThread(Runnable r) {
		Thread thread = delegate.newThread(r);
		// The handler is read from XappAds each time a thread is made, so threads made earlier
		// keep the handler they got.
		thread.setUncaughtExceptionHandler(XappAds.getInstance().getExceptionHandler());
		return thread;
	}
}
