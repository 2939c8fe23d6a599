/*
 * Carries one loaded advertisement and its listener, so that onAdRequestCompleted can be handed
 * off as a Runnable.
 */
package vallelin.sdk;

final class AdRequestCompletedListenerRunnable implements Runnable {
    final ListenerManagerImpl listenerManager;
    final XappAdsListener listener;
    final Advertisement advertisement;

    AdRequestCompletedListenerRunnable(ListenerManagerImpl manager, XappAdsListener listener, Advertisement ad) {
        listenerManager = manager;
        this.listener = listener;
        advertisement = ad;
    }

    @Override
    public final void run() {
        // The callback runs on whichever thread executes this Runnable.
        listener.onAdRequestCompleted(advertisement);
    }
}
