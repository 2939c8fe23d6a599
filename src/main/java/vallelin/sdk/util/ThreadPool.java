package vallelin.sdk.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool for executing tasks asynchronously.
 * 
 */
public final class ThreadPool extends ThreadPoolExecutor {
	/**
	 * Creates a new thread pool using the given values.
	 * 
	 * @param corePoolSize the number of threads to keep in the pool
	 * @param maximumPoolSize the maximum number of threads to allow in the pool
	 * @param keepAliveTime when the number of threads is greater than the core, this is the maximum time that excess idle threads will wait for new tasks before terminating.
	 * @param unit the time unit for the keepAliveTime argument.
	 * @param workQueue the queue to use for holding tasks before they are executed.  This queue will hold only the Runnable tasks submitted by the execute method.
	 */
	public ThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		// Threads are created lazily when execute is called, so every pool thread gets the XappAds
		// uncaught handler. Exceptions that escape tasks run through execute reach that handler.
		this.setThreadFactory(new ExceptionHandlingThreadFactory(this.getThreadFactory()));
	}

}
