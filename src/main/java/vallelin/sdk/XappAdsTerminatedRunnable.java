/*
 * When run, tells the manager's current listener that XappAds has terminated; the listener is read
 * at that moment.
 */
package vallelin.sdk;

final class XappAdsTerminatedRunnable implements Runnable {
    final ListenerManagerImpl listenerManager;

    XappAdsTerminatedRunnable(ListenerManagerImpl manager) {
        listenerManager = manager;
    }

    @Override
    public final void run() {
        listenerManager.listener.onXappAdsTerminated();
    }
}
