package vallelin.sdk;

import vallelin.sdk.managers.AdEventHandler;

/**
 * Holds the listener manager that ad events are dispatched to
 */
public final class XappAdsEventHandler {

  /**
   * Package-visible so NotificationHandler can call the listener manager directly.
   */
  AdEventHandler listenerManager;

  public XappAdsEventHandler(AdEventHandler listenerManager) {
    this.listenerManager = listenerManager;
  }
}
