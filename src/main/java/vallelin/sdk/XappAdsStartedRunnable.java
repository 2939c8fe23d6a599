/*
 * Calls onXappAdsStarted on the manager's listener, printing any InterruptedException because
 * Runnable.run cannot throw checked exceptions.
 */
package vallelin.sdk;

final class XappAdsStartedRunnable implements Runnable {

  final ListenerManagerImpl manager;

  XappAdsStartedRunnable(ListenerManagerImpl manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    try {
      this.manager.listener.onXappAdsStarted();
    } catch (InterruptedException ie) {
      ie.printStackTrace();
    }
  }
}
