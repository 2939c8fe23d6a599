/*
 * Posted by ListenerManagerImpl.onTerminated once for each added listener; running it calls that
 * listener's onXappAdsTerminated.
 */
package vallelin.sdk;

final class XappAdsTerminatedListenerRunnable implements Runnable {

  final ListenerManagerImpl manager;
  final XappAdsListener listener;

  XappAdsTerminatedListenerRunnable(ListenerManagerImpl manager, XappAdsListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.onXappAdsTerminated();
  }
}
