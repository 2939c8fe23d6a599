package vallelin.sdk.managers;

import vallelin.sdk.AdRequest;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAdsListener;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;

/**
 * Passes ad lifecycle and error events to the XappAdsListener held through setListener.
 */
public interface AdEventHandler
{
    /**
     * Notifies the listener that XappAds has been terminated
     */
    void onTerminated();

    /**
     * Notifies the listener that an ad has started
     */
    void onAdStarted(final Advertisement ad);

    /**
     * The ad has finished loading
     *
     * @param ad
     */
    void onAdLoaded(final Advertisement ad);

    /**
     * Notifies the listener that an ad has failed
     *
     * @param error
     */
    void onAdFailed(final Error error);

    /**
     * Reports an error with no request attached; failures of a specific ad request go through
     * onRequestFailed instead.
     */
    void onError(final Error error);

    /**
     * Called when the result of the current ad has been changed
     *
     * @param result
     */
    void onAdResult(final AdResult result);

    /**
     * Notifies that ad request has failed
     */
    void onRequestFailed(final AdRequest adRequest, final Error error);

    /**
     * Returns the xapp ad listener
     *
     * @return
     */
    XappAdsListener getListener();

    /**
     * Sets the xapp ad listener
     *
     * @param listener
     */
    void setListener(final XappAdsListener listener);

    /**
     * Notifies the listeners that XappAds has started
     */
    void onStarted();

    /**
     * Adds a listener
     *
     * @param listener
     */
    void addListener(final XappAdsListener listener);
}
