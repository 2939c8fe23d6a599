package vallelin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Background looper which will be initialized and run in a background thread
 */
final class BackgroundLooperRunnable implements Runnable {

    final ThreadManagerImpl threadManager;

    BackgroundLooperRunnable(ThreadManagerImpl threadManager) {
        this.threadManager = threadManager;
    }

    @Override
    public final void run() {
        // prepare() must come before new Handler(), which binds to the current thread's looper.
        // loop() blocks this thread until the looper quits.
        Looper.prepare();
        synchronized (threadManager) {
            threadManager.backgroundHandler = new Handler();
            threadManager.notifyAll();
        }
        Looper.loop();
    }

}
