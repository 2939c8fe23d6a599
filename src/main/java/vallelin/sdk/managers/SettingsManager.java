package vallelin.sdk.managers;

import java.util.concurrent.TimeUnit;

import vallelin.sdk.callbacks.CallbackMarker;

/**
 * Holds SDK settings and run state, including timeouts, server URLs and the URL protocol;
 * clear() drops all stored data.
 */
public interface SettingsManager
{
    /**
     * Clears the settings manager of all data
     */
    void clear();

    /**
     * Returns the callback set by the user through setGoToCallback
     *
     */
    CallbackMarker getPendingAction();

    /**
     * Returns the voice recognition (XVR) server URL
     *
     * @return
     */
    String getXvrServer();

    /**
     * Returns the request timeout in milliseconds set through setAdRequestTimeout
     *
     * @return
     */
    int getAdRequestTimeout();

    /**
     * Returns the host app's URL protocol set through setGoToCallback
     *
     * @return
     */
    String getUrlProtocol();

    /**
     * Returns the ads server URL
     *
     * @return
     */
    String getServerUrl();

    /**
     * Enables or disables auto play
     */
    void setAutoPlay(final boolean b);

    /**
     * Sets the URL scheme and the callback used for go-to actions.
     */
    void setGoToCallback(final String scheme, final CallbackMarker callback);

    void setEnabled(final boolean b);

    boolean isPaused();

    void setServerHost(final String serverUrl);

    /**
     * The timeout value is read in the unit given with it.
     */
    void setAdRequestTimeout(final long timeoutValue, final TimeUnit timeoutUnit);

    void setXvrServer(final String serverUrl);

    String getVersion();

    int getInitializeTimeout();

    void setInitialized();

    void setDebugMode(final boolean inDebugMode);

    boolean isDiagnosticsDisabled();

    void setDevServer();

    void saveAudioMode(final int audioMode);

    /**
     * The value setInitializeTimeout stores is the one getInitializeTimeout returns.
     */
    void setInitializeTimeout(final int timeoutMillis);

    int getSavedAudioMode();

    void setProdServer();

    boolean isDebugEnabled();

    boolean isInitialized();

    String[] getRequiredPermissions();

    void reset();


    /**
     * Whether the SDK is being shut down; the action and call states then do nothing.
     */
    boolean isShuttingDown();

    /**
     * Whether the host app is in the background; the tell-me-more state then neither plays nor
     * stops its audio, and unloading skips the focus release and the ad response.
     */
    boolean isBackgrounded();

    /**
     * Whether the current ad has already finished, so a cancel only reports its completion.
     */
    boolean isAdFinished();

    /**
     * Records whether the phone is idle (no call ringing or in progress) for the phone call
     * listener.
     */
    void setPhoneIdle(final boolean idle);

}
