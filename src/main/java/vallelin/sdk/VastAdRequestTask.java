package vallelin.sdk;

import java.util.HashMap;

/**
 * XappAds API task, used to run the VAST service task in the request thread
 */
final class VastAdRequestTask implements Runnable {
  final String adUnit;
  final String networkId;
  /**
   * Carries every argument so vastAdRequest runs on the thread this task is posted to; params pass
   * through unchanged.
   */
  final HashMap params;
  final AdRequest adRequest;
  final XappAds xappAds;

  VastAdRequestTask(final XappAds xappAds, final AdRequest adRequest, final String adUnit, final String networkId, final HashMap params) {
    this.xappAds = xappAds;
    this.adRequest = adRequest;
    this.adUnit = adUnit;
    this.networkId = networkId;
    this.params = params;
  }

  @Override public final void run() {
    xappAds.vastAdRequest(adRequest, adUnit, networkId, params);
  }
}
