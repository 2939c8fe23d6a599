/*
 * When run, passes a completed request's Advertisement to the manager's single listener, so the
 * callback can be posted elsewhere.
 */
package vallelin.sdk;

final class AdRequestCompletedRunnable implements Runnable {
    final ListenerManagerImpl listenerManager;
    final Advertisement advertisement;

    AdRequestCompletedRunnable(ListenerManagerImpl manager, Advertisement ad) {
        listenerManager = manager;
        advertisement = ad;
    }

    @Override
    public final void run() {
        listenerManager.listener.onAdRequestCompleted(advertisement);
    }
}
