package vallelin.sdk.managers;

import android.os.Handler;

/**
 * Gives access to the main-thread handler and the worker handler; quit stops the SDK threads.
 */
public interface ThreadHandlerManager
{
    /**
     * Returns the main thread handler
     * @return
     */
    Handler getMainHandler();

    /**
     * Returns the current thread that the SDK is running on
     *
     * @return
     */
    Thread getThread();

    /**
     * Returns the worker handler
     *
     * @return
     */
    Handler getWorkerHandler();

    /**
     * Returns true when off the worker thread, so the call must be posted there
     *
     * @return
     */
    boolean requiresDispatch();

    /**
     * Posts to the main thread
     *
     * @param runnable
     */
    void post(final Runnable runnable);

    /**
     * Quits all of the threads
     */
    void resetThreads();

    /**
     * Returns true if on the worker thread
     *
     * @return
     */
    boolean isWorkerThread();
}
