/*
 * Holds the SDK's settings and runtime flags in memory: timeouts, the debug and logging switches,
 * server URLs, the go-to callback, the saved audio mode and the required permissions. The server
 * URL setters validate with URLUtil and persist to the default shared preferences. When no
 * application context exists yet, the URL is kept as pending, and clear() applies it later and
 * then reloads the ads server URL from preferences. Several status queries read other SDK parts
 * instead of fields here: the session manager, AdServiceClient, XappAds and
 * PhoneCallStateListener.
 */
package vallelin.sdk;

import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import java.util.concurrent.TimeUnit;

import vallelin.sdk.callbacks.CallbackMarker;
import vallelin.sdk.listeners.PhoneCallStateListener;
import vallelin.sdk.managers.SettingsManager;
import vallelin.sdk.service.AdServiceClient;

/**
 * Configuration class that gives access to configurable parameters
 * for the Ads SDK
 */
public final class AppState implements SettingsManager {

  /**
   * Written by setDebugMode and returned by isDebugEnabled.
   */
  boolean debug;
  /**
   * setGoToCallback stores the scheme and the marker together; getUrlProtocol and getPendingAction
   * return them.
   */
  String urlProtocol;
  CallbackMarker callback;
  /**
   * A URL that setServerHost validated but could not persist for lack of a context; clear()
   * replays it.
   */
  private String pendingAdsServerUrl;
  private String pendingXvrServerUrl;
  /**
   * getInitializeTimeout() returns the 20000 default, and getAdRequestTimeout() returns 15000, until the matching
   * setters change them. getSavedAudioMode() returns -99 until saveAudioMode() stores a code.
   */
  private int initializeTimeoutMillis = 20000;
  private int savedAudioMode = -99;
  private boolean started = false;
  private int adRequestTimeoutMillis = 15000;
  private boolean loggingEnabled = true;
  /**
   * Preference keys under which setServerHost and setXvrServer persist their URLs. clear() reads
   * the ads key back.
   */
  private String adsServerUrlKey = "XappAdsEnderpointerUrl";
  private String xvrServerUrlKey = "XvrServerUrl";
  private boolean initialized = false;
  private boolean offline = false;
  private boolean verbose = false;
  /**
   * Public and read by isDiagnosticsDisabled.
   */
  public boolean sandboxed = false;
  private String logTag = "XappStateManagerImpl";
  /**
   * getVersion returns this value until clear() replaces it with the full version string.
   */
  private String sdkVersion = "3...";
  private String productionUrl = "https://ads.sdk.example";
  private String devUrl = "https://dev.sdk.example";
  /**
   * Starts at productionUrl. It is changed by setServerHost, by setProdServer and setDevServer
   * through setServerHost, and by clear().
   */
  private String adsServerUrl = productionUrl;
  private String xvrServerUrl = "http://voice.sdk.example/";
  /**
   * Permission names returned as-is by getRequiredPermissions().
   */
  private final String[] permissions = {"android.permission.ACCESS_NETWORK_STATE", "android.permission.CALL_PHONE",
      "android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
      "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
      "android.permission.BLUETOOTH", "android.permission.GET_TASKS"};

  /**
   * apply() writes asynchronously. The result is false only when there is no application context,
   * and callers use that case to keep the value as pending.
   */
  private static boolean putPreference(final String key, final String value) {
    boolean put_pref_complete = false;
    if (XappAds.getInstance().getApplicationContext() != null) {
      PreferenceManager.getDefaultSharedPreferences(XappAds.getInstance().getApplicationContext()).edit().putString(key, value).apply();
      put_pref_complete = true;
    }
    return put_pref_complete;
  }

  @Override public final void saveAudioMode(int code) {
    savedAudioMode = code;
  }

  @Override public final void setAdRequestTimeout(final long timeout, final TimeUnit timeUnit) {
    try {
      // For example, 30 SECONDS gives 30000. A null timeUnit throws here, and the catch logs it
      // instead of letting it propagate.
      final long millis = timeUnit.toMillis(timeout);
      adRequestTimeoutMillis = (int) millis;
    } catch (final Exception e) {
      XappAds.getInstance().getLogglyService().log(logTag, "1555", vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
          "Failure reason unknown. error trying to set request ad timeout");
    }

  }

  @Override public final void setServerHost(String adServerUrl) {
    // An invalid URL throws before any field changes, so nothing is stored or persisted.
    if (URLUtil.isValidUrl(adServerUrl)) {
      this.adsServerUrl = adServerUrl;
    } else {
      throw new RuntimeException("AdsServer URL failed URL verification: " + adServerUrl);
    }
    // If there is no context to persist with, the URL stays in memory and is also remembered as
    // pending.
    if (!putPreference(adsServerUrlKey, this.adsServerUrl)) {
      pendingAdsServerUrl = this.adsServerUrl;
    }
  }

  @Override public final void setGoToCallback(final String scheme, final CallbackMarker callbackMarker) {
    urlProtocol = scheme;
    callback = callbackMarker;
  }

  @Override public final void setDebugMode(final boolean debug) {
    this.debug = debug;
  }

  @Override public final boolean isDebugEnabled() {
    return debug;
  }

  /**
   * Pending URLs are replayed before the ads URL is read back from preferences, so that read sees
   * a URL that can now be persisted.
   */
  @Override public final void clear() {
    if (pendingAdsServerUrl != null) {
      setServerHost(pendingAdsServerUrl);
      pendingAdsServerUrl = null;
    }
    if (pendingXvrServerUrl != null) {
      setXvrServer(pendingXvrServerUrl);
      pendingXvrServerUrl = null;
    }
    sdkVersion = "3.8.10";

    // Falls back to productionUrl when the key was never written.
    adsServerUrl =
        PreferenceManager.getDefaultSharedPreferences(XappAds.getInstance().getApplicationContext()).getString(adsServerUrlKey, productionUrl);
  }

  @Override public final void setInitializeTimeout(final int timeoutMillis) {
    initializeTimeoutMillis = timeoutMillis;
  }

  @Override public final void setXvrServer(final String serverUrl) {
    if (URLUtil.isValidUrl(serverUrl)) {
      xvrServerUrl = serverUrl;
    } else {
      throw new RuntimeException("XVRServer URL failed URL verification: " + serverUrl);
    }
    if (!putPreference(xvrServerUrlKey, xvrServerUrl)) {
      pendingXvrServerUrl = serverUrl;
    }
  }

  @Override public final void setEnabled(final boolean enabled) {
    loggingEnabled = enabled;
  }

  @Override public final int getSavedAudioMode() {
    return savedAudioMode;
  }

  @Override public final void setAutoPlay(final boolean autoPlay) {
    verbose = autoPlay;
  }

  @Override public final void reset() {
    // NotificationHandler calls this when a connected call ends with Bluetooth A2DP on; here it
    // only sets started.
    started = true;
  }

  @Override public final int getAdRequestTimeout() {
    return adRequestTimeoutMillis;
  }

  @Override public final int getInitializeTimeout() {
    return initializeTimeoutMillis;
  }

  @Override public final String[] getRequiredPermissions() {
    return permissions;
  }

  @Override public final boolean isInitialized() {
    return initialized;
  }

  /**
   * One-way: nothing in this class sets initialized back to false.
   */
  @Override public final void setInitialized() {
    initialized = true;
  }

  @Override public final boolean isPaused() {
    return offline;
  }

  @Override public final boolean isDiagnosticsDisabled() {
    return sandboxed;
  }

  @Override public final String getVersion() {
    return sdkVersion;
  }

  /**
   * setProdServer() switches the ads server to productionUrl and setDevServer() to devUrl, both validated and
   * persisted by setServerHost().
   */
  @Override public final void setProdServer() {
    setServerHost(productionUrl);
  }

  @Override public final void setDevServer() {
    setServerHost(devUrl);
  }

  @Override public final String getServerUrl() {
    return adsServerUrl;
  }

  @Override public final String getXvrServer() {
    return xvrServerUrl;
  }

  @Override public final String getUrlProtocol() {
    return urlProtocol;
  }

  @Override public final CallbackMarker getPendingAction() {
    return callback;
  }

  /**
   * True once the session manager's endSession has begun to shut the SDK down.
   */
  @Override public final boolean isShuttingDown() {
    // The cast needs getXappSessionManager to return a SessionManagerImpl; any other
    // implementation throws ClassCastException.
    return ((SessionManagerImpl) XappAds.getInstance().getXappSessionManager()).terminating;
  }

  /**
   * Worked out from the front task, as the ad response's diagnostics are; false when the task list
   * may not be read.
   */
  @Override public final boolean isBackgrounded() {
    // Boolean.TRUE.equals maps a null result to false as well as FALSE.
    return Boolean.TRUE.equals(AdServiceClient.isBackgrounded());
  }

  /**
   * The ad has finished once the ad director is back in Reset, where ResetState reports its end.
   */
  @Override public final boolean isAdFinished() {
    return !XappAds.getInstance().isAdRunning();
  }

  /**
   * Sets the idle flag that PhoneCallStateListener reads to tell incoming and outgoing calls.
   */
  @Override public final void setPhoneIdle(final boolean idle) {
    // The field is static, so this one flag is shared by every PhoneCallStateListener.
    PhoneCallStateListener.wasIdle = idle;
  }
}
