package vallelin.sdk;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;

/**
 * This interface facilitates the notification of events that occur within the XappAds library.
 * XappAds events can be in the following areas:
 * <p/>
 * SDK Initialization
 * Ad Request Completed
 * Ad View Presenting
 * Ad View Dismissed
 */
public interface XappAdsListener {

    /**
     * Action that needs to occur when XappAds has successfully started.
     */

    void onXappAdsStarted() throws InterruptedException;

    /**
     * Action that needs to occur when XappAds has failed to start.
     *
     * @param error the error describing why XappAds failed
     */

    void onXappAdsFailed(Error error);


    /**
     * @param adInfo details of advertisement
     */

    void onAdRequestCompleted(Advertisement adInfo);

    /**
     * Called when an ad request fails.
     *
     * @param adRequest orignal adRequest
     * @param error     -the error that occurred.
     */

    void onAdRequestFailed(AdRequest adRequest, Error error);

    /**
     * Notification of when an ad has started.
     *
     * @param details details of the ad that has started.
     */

    void onAdStarted(Advertisement details);

    /**
     * Ad finished.
     *
     * @param adResult - data about the creative and the advertisement displayed.
     */

    void onAdCompleted(AdResult adResult);

    /**
     * Called when the ad fails to start
     *
     * @param error -the result of the failure
     */

    void onAdFailed(Error error);

    /**
     * Notifies the listener of when XappAds has been terminated and its components are no longer active.
     */

    void onXappAdsTerminated();
}
