package vallelin.sdk;

import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.EventData;

/**
 * Ad view event callback which will handle various ad view events returned
 * from the event data
 */
final class AdViewEventCallback implements EventListener {
  final AdView adView;

  AdViewEventCallback(final AdView adView) {
    this.adView = adView;
  }

  @Override
  public final void onEvent(final String event, final Object arg) {
    // Every arg must be EventData; all events go to the ad view unfiltered.
    final EventData ed = (EventData) arg;
    adView.handleEvent(ed);
  }
}
