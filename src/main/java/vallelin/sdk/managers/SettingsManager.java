package vallelin.sdk.managers;

import java.util.concurrent.TimeUnit;

import vallelin.sdk.callbacks.CallbackMarker;

/**
 * Holds SDK settings and run state, including retries, timeouts, locale, region and user agent;
 * clear() drops all stored data.
 */
public interface SettingsManager
{
    /**
     * Clears the settings manager of all data
     */
    void clear();

    /**
     * Returns the callback set by the user
     *
     */
    CallbackMarker getCallback();

    /**
     * Returns the locale
     *
     * @return
     */
    String getLocale();

    /**
     * Returns the maximum number of retries
     *
     * @return
     */
    int getMaxRetries();

    /**
     * Returns the access region
     *
     * @return
     */
    String getRegion();

    /**
     * Returns the user agent
     *
     * @return
     */
    String getUserAgent();

    /**
     * Enables or disables auto play
     */
    void setAutoPlay(final boolean b);

    /**
     * The callback passed here is the one the request reports to.
     */
    void startRequest(final String url, final CallbackMarker callback);

    void setEnabled(final boolean b);

    boolean isPaused();

    void setSessionKey(final String sessionKey);

    /**
     * The timeout value is read in the unit given with it.
     */
    void setTimeout(final long timeoutValue, final TimeUnit timeoutUnit);

    void setUserAgent(final String userAgent);

    String getState();

    int getCount();

    void pause();

    void setDebugMode(final boolean inDebugMode);

    boolean isActive();

    void resume();

    void setSpeechTimeout(final int speechTimeout);

    /**
     * setRetries and getRetries are separate from getMaxRetries.
     */
    void setRetries(final int i);

    int getRetries();

    void stop();

    boolean isRunning();

    boolean isReady();

    String[] getTags();

    void reset();

}
