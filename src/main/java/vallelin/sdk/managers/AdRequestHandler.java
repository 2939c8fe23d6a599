package vallelin.sdk.managers;

import java.util.HashMap;

import vallelin.sdk.AdRequest;

/**
 * Interface for the Ad Request Handler
 */
public interface AdRequestHandler
{
    /**
     * Loads an ad with request parameters
     *
     * @param adRequest
     * @param sessionId
     * @param versionId
     * @param xappCustomImpTrig
     */
    void loadAdWithParams(final AdRequest adRequest, final String sessionId, final String versionId, final HashMap<String, String> xappCustomImpTrig);

    /**
     * Loads an advertisement
     *
     * @param adRequest
     *         The advertisement request
     */
    void loadAd(final AdRequest adRequest);

    /**
     * Returns true if ad has been successfully loaded
     *
     * @return
     */
    boolean isReady();

    /**
     * Cancels requests
     */
    void cancel();
}
