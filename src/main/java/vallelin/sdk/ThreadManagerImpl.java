package vallelin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import vallelin.sdk.managers.ThreadHandlerManager;
import vallelin.sdk.util.AppLog;

/**
 * Thread manager, used for dispatching actions to various threads, kicking off background thread
 * manager at startup
 */
public final class ThreadManagerImpl implements ThreadHandlerManager {
  String logTag = "XappThreadManagerImpl";
  /**
   * Assigned by BackgroundLooperRunnable on its own thread once the looper is prepared. It is null
   * before then, so post() and isWorkerThread() need the thread started first.
   */
  Handler backgroundHandler;
  Handler mainHandler;

  // lazily creates a handler bound to the main looper
  @Override public final Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(XappAds.getInstance().getApplicationContext().getMainLooper());
    }
    return mainHandler;
  }

  @Override public final void post(Runnable r) {
    awaitWorkerHandler();
    Log.d(logTag, "Looper.myLooper: " + Looper.myLooper() + " Background: " + backgroundHandler);
    // Runs the task inline when already on the background looper, otherwise queues it there.
    if (Looper.myLooper() == backgroundHandler.getLooper()) {
      r.run();
    } else {
      backgroundHandler.post(r);
    }
  }

  @Override public final Handler getWorkerHandler() {
    return backgroundHandler;
  }

  /**
   * Returns true only when the caller runs on the background looper's thread.
   */
  @Override public final boolean isWorkerThread() {
    awaitWorkerHandler();
    AppLog.debug(logTag, "Looper.myLooper(): " + Looper.myLooper() + "backgroundHandler: " + backgroundHandler + "backgroundHandler.getLooper(): "
        + backgroundHandler.getLooper());
    return Looper.myLooper() == backgroundHandler.getLooper();
  }

  /**
   * Creates the looper thread without starting it; resetThreads() is what starts one.
   */
  @Override public final Thread getThread() {
    final Thread t = new Thread(new BackgroundLooperRunnable(this));
    t.setUncaughtExceptionHandler(XappAds.getInstance().getExceptionHandler());
    return t;
  }

  @Override public final void resetThreads() {
    XappAds.getInstance().resetIsRequestingAd();
    getThread().start();
  }

  @Override public final boolean requiresDispatch() {
    // True on any thread other than the background one.
    return !isWorkerThread();
  }

  /**
   * The worker thread creates its handler once its looper is prepared; a caller that comes
   * before that (start posts the session starter right after starting the thread) waits for it.
   */
  private synchronized void awaitWorkerHandler() {
    while (backgroundHandler == null) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
