/*
 * Wraps one ad request as a Runnable, so that running it later calls XappAds.requestAd with the
 * stored request.
 */
package vallelin.sdk;

/**
 * Task for the ad request thread
 */
final class AdRequestTask implements Runnable {
  final AdRequest adRequest;
  final XappAds xappAds;

  AdRequestTask(final XappAds xappAds, final AdRequest adRequest) {
    this.xappAds = xappAds;
    this.adRequest = adRequest;
  }

  @Override
  public final void run() {
    xappAds.requestAd(adRequest);
  }
}
