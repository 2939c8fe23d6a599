/*
 * Tidies the ad view after an event. On AD_ENDED it clears the view for the first ad available
 * from the event's AdResult, then the view's own advertisement, then the ad director's session ad.
 * On DrawClose it only redraws the view, and any other event does nothing.
 */
package vallelin.sdk;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

/**
 * Clear ad view task, used to clear the ad view when an ad ends
 */
final class ClearAdViewTask implements Runnable {
  final AdView adView;
  final EventData event;

  ClearAdViewTask(final AdView adView, final EventData event) {
    this.adView = adView;
    this.event = event;
  }

  @Override
  public final void run() {
    if (event.type == EventType.AD_ENDED) {
      if (event.payload instanceof AdResult) {
        adView.clearAdView(((AdResult) event.payload).getAdvertisement());
      } else if (adView.advertisement != null) {
        adView.clearAdView(adView.advertisement);
      } else {
        adView.clearAdView(XappAds.getInstance().getAdDirector().session.ad);
      }
    } else if (event.type == EventType.DrawClose) {
      adView.invalidate();
    }
  }
}
