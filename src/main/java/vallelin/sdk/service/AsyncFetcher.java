/*
 * Runs HTTP fetches off the caller's thread: fetch wraps the URL, timeout and handler in an
 * HttpFetchTask and queues it on this fetcher's ThreadPool, so the handler is called from the
 * thread that runs the task.
 */
package vallelin.sdk.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vallelin.sdk.util.ThreadPool;

public class AsyncFetcher {

	private ThreadPool executor = null;

	private static int timeout = 30000;

	public AsyncFetcher() {
		executor = new ThreadPool(6,6,700L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public final void fetch(String url, int requestTimeout, ResponseHandler callback) {

		HttpFetchTask fetchTask = new HttpFetchTask(url, requestTimeout, callback);
		executor.execute(fetchTask);
	}
}
