package vallelin.sdk.managers;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.model.AdDisplayType;

/**
 * Exposes the ad and view most recently shown; showAd takes the view, the ad and its display type
 * together.
 */
public interface AdDisplayManager
{
    /**
     * Returns the advertisement that is showing/showed
     *
     * @return
     */
    Advertisement getAdvertisement();

    /**
     * Returns the current ad view
     *
     * @return
     */
    AdView getAdView();

    /**
     * Shows an ad
     *
     * @param adView
     * @param ad
     * @param type
     */
    void showAd(final AdView adView, final Advertisement ad, final AdDisplayType type);
}
