package vallelin.sdk.managers;

import android.content.Context;
import android.location.Location;

import vallelin.sdk.XappAdsListener;
import vallelin.sdk.model.UserData;

/**
 * Owns the session lifecycle. startSession takes the key, app id, user data, location, context and
 * listener in one call, and endSession closes it.
 */
public interface AdSessionManager
{
    /**
     * Returns the application key
     *
     * @return
     */
    String getAppKey();

    /**
     * Starts the XappAds Session
     */
    void startSession(final String apiKey, final String applicationKey, final UserData userData, final Location currentLocation, final Context context, XappAdsListener xappAdsListener);

    /**
     * Returns the API key
     *
     * @return
     */
    String getApiKey();

    /**
     * Returns true if the session is in progress
     *
     * @return
     */
    boolean isSessionActive();

    /**
     * Ends the XappAds Session
     */
    void endSession();

    /**
     * Returns the current session key
     *
     * @return
     */
    String getSessionKey();
}
