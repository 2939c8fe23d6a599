/*
 * Turns an uncaught exception into an SDK error and reports it according to SDK state. Before
 * initialization only onError fires. Afterwards, an active director reports ad failure and a
 * pending request reports request failure, both after resetting threads. A crash on the worker
 * looper's thread only resets threads.
 */
package vallelin.sdk.util;

import vallelin.sdk.ListenerManagerImpl;
import vallelin.sdk.XappAds;
import vallelin.sdk.state.AdStateMachine;

public final class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread t, Throwable throwable) {
        vallelin.sdk.model.Error error = vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, throwable);
        AdStateMachine director = XappAds.getInstance().getAdDirector();

        if (!XappAds.getInstance().getXappStateManager().isInitialized()) {
            ListenerManagerImpl.getInstance().onError(error);
        } else {
            if (XappAds.getInstance().getAdDirector().isActive()) {
                XappAds.getInstance().getXappThreadManager().resetThreads();
                ListenerManagerImpl.getInstance().onAdFailed(error);
            } else if (XappAds.getInstance().isRequestingAd()) {
                XappAds.getInstance().getXappThreadManager().resetThreads();
                ListenerManagerImpl.getInstance().onRequestFailed(null, error);
            } else if (XappAds.getInstance().getXappThreadManager().getWorkerHandler().getLooper().getThread().getId() == t.getId()) {
                XappAds.getInstance().getXappThreadManager().resetThreads();
            }
        }

        // This runs in every branch, even when nothing was reported, and unloads the director read
        // on entry.
        XappAds.getInstance().getXappThreadManager().post(new UnloadAdTask(this, director));
    }
}
