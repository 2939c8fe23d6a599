package vallelin.sdk;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import vallelin.sdk.callbacks.CallbackMarker;
import vallelin.sdk.core.CoreUtil;
import vallelin.sdk.core.XappViewManager;
import vallelin.sdk.inappbrowser.WebViewActivity;
import vallelin.sdk.listeners.SdkEventListener;
import vallelin.sdk.managers.AdEventHandler;
import vallelin.sdk.managers.AdRequestHandler;
import vallelin.sdk.managers.AdSessionManager;
import vallelin.sdk.managers.SettingsManager;
import vallelin.sdk.managers.SpeechConfigManager;
import vallelin.sdk.managers.ThreadHandlerManager;
import vallelin.sdk.managers.UserDataManager;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.AndroidDeviceInfo;
import vallelin.sdk.model.DeviceInfo;
import vallelin.sdk.model.UserData;
import vallelin.sdk.service.AdCueLoader;
import vallelin.sdk.service.AdService;
import vallelin.sdk.service.AdServiceClient;
import vallelin.sdk.service.AsyncFetcher;
import vallelin.sdk.service.HomophoneService;
import vallelin.sdk.service.LogglyReporter;
import vallelin.sdk.state.AdStateMachine;
import vallelin.sdk.state.StateType;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NetworkUtil;
import vallelin.sdk.util.NotificationController;
import vallelin.sdk.util.NotificationControllerImpl;
import vallelin.sdk.util.PlaybackController;
import vallelin.sdk.util.PlaybackControllerImpl;
import vallelin.sdk.util.UncaughtExceptionHandler;
import vallelin.sdk.voice.VoiceRecognitionManagerImpl;

/**
 * This class is used for accessing the XappAds feature from an app.
 * To initialize the XappAds SDK you must call the start() method of this class with the
 * required parameters.
 * <p/>
 * To shutdown the XappAds SDK call terminate().
 */
public class XappAds {
    /**
     * Shared instance. It is null until the first constructor call, and each later construction or
     * setInstance replaces it.
     */
    private static XappAds instance;
    private XappAdsEventHandler xappAdsEventHandler;
    private AdService adService;

    private Context applicationContext;
    private NotificationController notificationCenter;
    private AdStateMachine adDirector;
    private AdCueLoader defaultResourceService;
    private CoreUtil serviceFactory;
    private AndroidDeviceInfo deviceInformationImpl;

    private SettingsManager xappStateManager;

    private PlaybackController xappPlayController;
    private ThreadHandlerManager xappThreadManager;
    private AdSessionManager sessionManager;
    private VolumeManager xappViewManager;

    /**
     * Fields created at declaration exist once per instance. start does not recreate them, and
     * terminate nulls them.
     */
    private AdEventHandler listenerManager = new ListenerManagerImpl();
    private AdRequestHandler adRequestManager = new AdRequestManager(listenerManager);
    private SpeechConfigManager voiceRecognitionManager = new VoiceRecognitionManagerImpl();
    private UncaughtExceptionHandler xappExceptionHandler = new UncaughtExceptionHandler();
    private UserDataManager userDataManager = new UserDataManagerImpl();
    private AsyncFetcher httpService = new AsyncFetcher();
    private LogglyReporter logglyService = new LogglyReporter();
    private boolean customMediaController = false;
    private final String TAG = XappAds.class.getName();

    /**
     * The newest constructed XappAds becomes the one that getInstance returns.
     */
    public XappAds() {
        instance = this;
        xappStateManager = new AppState();
    }

    public static XappAds getInstance() {
        return instance;
    }

    public static void setInstance(XappAds xappAds) {
        instance = xappAds;
    }

    /**
     * This method initializes the XappAds features and needs to be called prior to any calls to xappads.
     *
     * @param apiKey         api key used to connect to a specific account
     * @param applicationKey application key for this sdk deployment
     * @param userData       An optional data object used to collect user information from the device.
     *                       (null is acceptable as a parameter)
     * @param location       location data for the session
     * @param context        The android context for this application
     * @param listener       A listener that this SDK will callback (including errors that occur)
     */
    public void start(String apiKey, String applicationKey, UserData userData, Location location, Context context, XappAdsListener listener) {
        applicationContext = context;
        xappThreadManager = new ThreadManagerImpl();
        notificationCenter = new NotificationControllerImpl();
        xappViewManager = new XappViewManager();
        xappStateManager.clear();

        xappThreadManager.getThread().start();
        // Called only for its effect; the returned handler is not kept.
        xappThreadManager.getMainHandler();

        xappViewManager.reset();
        // Needs the view manager, so it is created after xappViewManager.
        xappPlayController = new PlaybackControllerImpl(listenerManager, xappViewManager);

        xappAdsEventHandler = new XappAdsEventHandler(listenerManager);
        serviceFactory = new CoreUtil();

        deviceInformationImpl = new AndroidDeviceInfo();
        adService = new AdServiceClient();
        adDirector = new AdStateMachine();
        defaultResourceService = new AdCueLoader();

        // The session manager posts its starter to xappThreadManager, so that thread must already
        // be started.
        sessionManager = new SessionManagerImpl(xappThreadManager);
        // startSession reaches the logging service, listener manager and state manager through
        // getInstance, so this object must be the shared instance.
        sessionManager.startSession(apiKey, applicationKey, userData, location, context, listener);

        // If the state manager reports paused at this point, SDK logging is switched to verbose.
        if (xappStateManager.isPaused()) {
            AppLog.debug(TAG, "dev = true");
            setLogLevel(true, android.util.Log.VERBOSE);
            AppLog.debug(TAG, "logging enabled, set to verbose");
        }

        xappStateManager.setInitialized();
    }

    /**
     * Ends the session if it is active and releases the SDK components.
     */
    public void terminate() {
        // The session is ended before the components it uses are released below.
        if (sessionManager.isSessionActive()) {
            sessionManager.endSession();
        }

        sessionManager = null;

        notificationCenter = null;
        adDirector = null;

        deviceInformationImpl = null;
        defaultResourceService = null;
        adService = null;
        xappStateManager.setInitialized();

        xappAdsEventHandler = null;

        voiceRecognitionManager = null;
        httpService = null;
        logglyService = null;
        serviceFactory = null;

        xappStateManager = null;
        xappExceptionHandler = null;

        userDataManager = null;
        adRequestManager = null;
        xappPlayController = null;
        // quitSafely exists only from API 18. On older versions the worker looper is not quit
        // here.
        if (xappThreadManager.getWorkerHandler() != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                xappThreadManager.getWorkerHandler().getLooper().quitSafely();
            }
        }

        // Termination is reported before listenerManager is released. After this, most getters
        // return null and most calls throw NullPointerException until a new XappAds is
        // constructed.
        listenerManager.onTerminated();

        xappThreadManager = null;
        applicationContext = null;
        listenerManager = null;

    }

    /**
     * Requests an advertisement.  Off the SDK thread the request is posted to it.
     *
     * @param adRequest ad request object to provide params
     */
    public void requestAd(final AdRequest adRequest) {

        // loadAd runs directly only when isWorkerThread is true. Otherwise the request is wrapped in
        // an AdRequestTask and posted.
        if (!xappThreadManager.isWorkerThread()) {
            xappThreadManager.post(new AdRequestTask(this, adRequest));
        } else {
            adRequestManager.loadAd(adRequest);
        }
    }

    /**
     * Sets the delay before starting an ad.
     *
     * @param time the delay
     * @param unit Unit of time
     */
    public void setStartTimeout(long time, TimeUnit unit) {
        // Converted to milliseconds and cast to int, so 5 seconds becomes 5000. Anything over
        // Integer.MAX_VALUE milliseconds, about 24.8 days, overflows.
        xappStateManager.setInitializeTimeout((int) unit.toMillis(time));
    }

    /**
     * @return the voice recognition manager being used by XappAds.
     */
    public SpeechConfigManager getVoiceRecognitionManager() {
        return voiceRecognitionManager;
    }

    /**
     * Used internally to get the listener manager
     *
     * @return the current listener manager
     */
    public AdEventHandler getListenerManager() {
        return listenerManager;
    }

    /**
     * Set this property if you plan to replace the user data manager.
     *
     * @param userDataManager the user data manager to set
     */
    public void setUserDataManager(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    /**
     * Used internally to get the current user data manager
     *
     * @return the current user data manager
     */
    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    /**
     * Sets the id for advertising API from Google Play
     *
     * @param googleAdvertisingId - the advertising id of the device.
     */
    public void setAndroidAdId(String googleAdvertisingId) {
        // Device information exists only between start and terminate; calling this outside that
        // window throws NullPointerException.
        this.getDeviceInformation().setDeviceId(googleAdvertisingId);
    }

    /**
     * Enables or disables XappAds notifications.
     *
     * @param setActive A flag indicator to enable or disable xapp notifications
     */
    public void enableNotifications(boolean setActive) {
        // Requires start: notificationCenter is null before it and after terminate.
        notificationCenter.setActive(setActive);
    }

    /**
     * This method sets the background color for the XappAds ad view.
     */
    public void setAdViewBackgroundColor(int color) {
        xappViewManager.setBackgroundColor(color);
    }

    /**
     * Sets the maximum time allowed to wait for an ad request to be returned from the server.
     *
     * @param time The amount of time to wait until cancelling the request
     * @param unit The unit of time
     */
    public void setRequestAdTimeout(int time, TimeUnit unit) {
        // Time and unit are passed through as-is, unlike setStartTimeout, which converts to
        // milliseconds.
        xappStateManager.setAdRequestTimeout(time, unit);
    }

    /**
     * Turns logging on or off and sets the desired log level.  These log messages come from the XappAds Framework.
     *
     * @param enabled If set to true, logging output is enabled.
     * @param level   value determining the log level to show
     */
    public void setLogLevel(boolean enabled, int level) {
        AppLog.debug(TAG, "Setting log level to " + level);
        // The debug line is written before configure, so it obeys the previous logging settings.
        AppLog.configure(enabled, level);
    }

    /**
     * Sets the URL scheme filter and the callback used for go-to actions.
     *
     * @param scheme   the URL scheme to filter on
     * @param callback the callback to invoke
     */
    public void setGoToCallbackURLSchemeFilter(String scheme, CallbackMarker callback) {
        xappStateManager.setGoToCallback(scheme, callback);
    }
    /**
     * Sets the server url to use.
     *
     * @param hostname The url of the ads server
     */

    public void setAdsServerHost(String hostname) {
        xappStateManager.setServerHost(hostname);
    }

    /**
     * Sets the voice recognition server to use.
     *
     * @param xvrServer the voice recognition server
     */
    public void setXvrServer(String xvrServer) {
        xappStateManager.setXvrServer(xvrServer);
    }

    /**
     * if true, allows the library to play audio after it is canceled
     *
     * @param setPlay If true audio is played, otherwise it is stopped.
     */
    public void setPlayAudioAfterCanceled(boolean setPlay) {
        xappStateManager.setDebugMode(setPlay);
    }

    /**
     * adds the listener to begin receiving callbacks from the XappAds framework.
     *
     * @param listener listens for events from XappAds SDK.
     */
    public void registerListener(XappAdsListener listener) {
        AppLog.info(TAG, "XappAds registering listener");
        listenerManager.addListener(listener);
    }

    /**
     * Returns the UncaughtExceptionHandler in use by the SDK
     *
     * @return the SDK's UncaughtExceptionHandler
     */
    public Thread.UncaughtExceptionHandler getExceptionHandler() {
        return xappExceptionHandler;
    }

    /**
     * Returns the AdService component of this SDK
     *
     * @return the AdService being used by this SDK
     */
    public AdService getAdService() {
        return adService;
    }

    /**
     * Returns the current state machine being used by this instance.
     *
     * @return the current AdDirector
     */
    public AdStateMachine getAdDirector() {
        return adDirector;
    }

    /**
     * Returns the HTTP Service that has been instantiated with this SDK
     *
     * @return the HTTP service
     */
    public AsyncFetcher getHttpService() {
        return httpService;
    }

    /**
     * @return a new homophone service
     */
    public HomophoneService getHomophoneService() {
        // Each call returns a fresh object; nothing is shared between callers.
        return new HomophoneService();
    }

    /**
     * gets the logging service
     *
     * @return a LogglyService
     */
    public LogglyReporter getLogglyService() {
        return logglyService;
    }

    /**
     * Initiates a cancel operation on any ad that is currently playing
     */
    public void cancelAd() {
        xappPlayController.cancelAd();
    }

    /**
     * Returns the ads queued in the ad director.
     *
     * @return a list of ads.
     */
    public AdvertisementList queue() {
        // Reads through the shared instance rather than this object, which matters only after
        // setInstance.
        return getInstance().getAdDirector().queue;
    }

    /**
     * Gets the service used for notifications of events that happen in the SDK.
     *
     * @return a notification controller that allows a developer to listen for different XappAds events.
     */
    public NotificationController getNotificationCenter() {
        return notificationCenter;
    }

    /**
     * This method returns the CoreUtil used for accessing core SDK APIs
     *
     * @return the current CoreUtil
     */
    public CoreUtil getServiceFactory() {
        return serviceFactory;
    }

    /**
     * Returns the api key for this SDK instance
     *
     * @return the current api key
     */
    public String getApiKey() {
        // Returns "<NONE>" when no api key is stored. The key is static in SessionManagerImpl, so
        // every session manager sees the same value.
        return sessionManager.getApiKey();
    }

    /**
     * Returns the current application key this sdk instance is associated with.
     *
     * @return the current application key
     */
    public String getApplicationKey() {
        // Returns "<NONE>" when no application key is stored.
        return sessionManager.getAppKey();
    }

    /**
     * Gets the audio manager of the application context.
     *
     * @return the audio manager used by this instance of XappAds.
     */
    public AudioManager getAudioManager() {
        // Throws NullPointerException before start or after terminate, when applicationContext is
        // null.
        return (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @return the device information collected by XappAds
     */
    public DeviceInfo getDeviceInformation() {
        return deviceInformationImpl;
    }

    /**
     * Returns the default service for loading tags used by this instance
     *
     * @return the default AdCueLoader
     */
    public AdCueLoader getDefaultResourceService() {
        return defaultResourceService;
    }

    /**
     * Returns the current XappAds context
     *
     * @return the current context of the device for this app
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    public void playAsInTuner(AdView view, Advertisement advertisement) {
        // While an ad is presented, the request is dropped without any callback or error. The
        // other play methods follow the same rule.
        if (!isAdPresented()) {
            xappPlayController.playAd(view, advertisement);
        }
    }

    public void setHideViews(boolean hideViews) {
        xappViewManager.setHideViews(hideViews);
    }

    /**
     * This method sets the default notification to use.
     *
     * @param notification the notification builder to use.
     */
    public void setGotoDefaultNotification(Notification.Builder notification) {
        getNotificationCenter().setBuilder(notification);
    }

    public void resumeAd() {
        xappPlayController.resumeAd();
    }

    public void setCustomMediaController(boolean customMediaController) {
        this.customMediaController = customMediaController;
    }

    public boolean isCustomMediaController() {
        return customMediaController;
    }

    public void playAsInterstitial(Advertisement xappAd) {
        if (!isAdPresented()) {
            xappPlayController.playAsInterstitial(xappAd);
        }
    }

    /**
     * This method loads an AdView and prepares it to play an ad using the provided Advertisement.  It is then displayed
     * using the supplied AdDisplayType.
     * Note that if you call this method while an ad is currently being displayed, the new ad will not be shown.
     *
     * @param adView  AdView for targeting the advertisement.
     * @param ad      Advertisement to be played.
     * @param adStyle Type of ad to be played.
     */
    @Deprecated
    public void playAd(AdView adView, Advertisement ad, AdDisplayType adStyle) {
        if (!isAdPresented()) {
            xappPlayController.playAdWithType(adView, ad, adStyle);
        }
    }

    public void playAsAudioOnly(Advertisement xappAd) {
        if (!isAdPresented()) {
            xappPlayController.playAudioOnly(xappAd);
        }
    }

    public boolean pauseAd() {
        return xappPlayController.pauseAd();
    }

    public void disableMicrophoneImage(boolean disable, VolumeLevelCallback volumeLevelCallback) {
        xappViewManager.setMicrophoneImageDisabled(disable, volumeLevelCallback);
    }

    public void enableCloseButton(int duration, TimeUnit timeUnit) {
        // Converted to milliseconds and cast to int, so 3 seconds becomes 3000.
        xappViewManager.setCloseDelay((int) timeUnit.toMillis(duration));
    }

    public void enableClickThrough(boolean segment1, boolean segment2, long duration, TimeUnit timeUnit) {
        // The duration gets the same int millisecond conversion as enableCloseButton.
        xappViewManager.configureClickThrough(segment1, segment2, (int) timeUnit.toMillis(duration));
    }

    public void disableCloseButton(boolean disableClose) {
        xappViewManager.setCloseDisabled(disableClose);
    }

    public void enableSwipeToClose(boolean enableClose) {
        xappViewManager.setSwipeEnabled(enableClose);
    }

    /**
     * Marks the media controller as replaced by a custom one.
     *
     * @param disableNativeMediaController default is false.  Pass true to use a custom media controller.
     */
    public void disableMediaController(boolean disableNativeMediaController) {
        setCustomMediaController(disableNativeMediaController);
    }

    /**
     * Sets whether touching the ad view cancels the ad.
     *
     * @param enable true to cancel on touch
     */
    public void cancelOnTouch(boolean enable) {
        xappViewManager.setCancelOnTouch(enable);
    }

    /**
     * used to determine if the AdView is currently presenting content.
     *
     * @return the visibiltiy state of the ad surface
     */
    public boolean isAdPresented() {
        // Requires adDirector, which is null before start and after terminate.
        return getAdDirector().isActive();
    }

    public boolean isAdPlaying() {
        AdStateMachine machine = getAdDirector();

        // An inactive director counts as not playing, without consulting the current state.
        if (!machine.isActive()) {
            return false;
        }

        return machine.currentState.isPlaying();
    }

    public boolean isAdRunning() {
        // Unlike isAdPlaying, this reads the current state without first checking isActive.
        return getAdDirector().currentState.getState() != StateType.Reset;
    }

    /**
     * This method is used to determine if XappAds is currently requesting an ad.
     *
     * @return if true XappAds is currently in a asynchronous request state
     */
    public boolean isRequestingAd() {
        return adRequestManager.isReady();
    }

    /**
     * Resets the ad request manager state machine.
     */
    public void resetIsRequestingAd() {
        adRequestManager.cancel();
    }

    /**
     * Invoked when events occur during the presentation process of the XappAds service.
     *
     * @return the current event handler
     */
    public XappAdsEventHandler getXappAdsEventHandler() {
        return xappAdsEventHandler;
    }

    public void setXappAdsEventHandler(XappAdsEventHandler handler) {
        this.xappAdsEventHandler = handler;
    }

    /**
     * Sets the built in listener for XappAds.
     *
     * @param listener the custom listener to set.  Pass null to remove.
     */
    public void setInterstitialXapplistener(XappAdsListener listener) {
        // PlayAdActivity registers itself here and clears the listener through
        // removeInterstitialXappListener when it closes.
        listenerManager.setListener(listener);
    }

    public void removeInterstitialXappListener() {
        listenerManager.setListener(null);
    }


    public String getSessionKey() {
        // Unlike getApplicationKey, this has no "<NONE>" fallback and can return null.
        return sessionManager.getSessionKey();
    }

    public void vastAdRequest(final AdRequest adRequest, final String adUnit, final String networkId, final HashMap<String, String> parameters) {
        AdRequest req = adRequest;
        // A null request is replaced by an empty AdRequest, so neither the task nor the loader
        // receives null.
        if (adRequest == null) {
            req = new AdRequest();
        }

        // Off the SDK thread the request is posted to it.
        if (!xappThreadManager.isWorkerThread()) {
            xappThreadManager.post(new VastAdRequestTask(this, req, adUnit, networkId, parameters));
        } else {
            adRequestManager.loadAdWithParams(req, adUnit, networkId, parameters);
        }
    }


    public VolumeManager getXappViewManager() {
        return xappViewManager;
    }

    public ThreadHandlerManager getXappThreadManager() {
        return xappThreadManager;
    }

    public SettingsManager getXappStateManager() {
        return xappStateManager;
    }

    /**
     * @return the current session manager for this instance
     */
    public AdSessionManager getXappSessionManager() {
        return sessionManager;
    }

    public boolean startInAppBrowser(String url) {
        boolean result = false;
        // For an invalid URL, nothing is started and false is returned.
        if (NetworkUtil.isValidUrl(url)) {
            Intent screen = new Intent(getApplicationContext(), WebViewActivity.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString(WebViewActivity.navigationUrlKey, url);
            screen.putExtras(b);
            getApplicationContext().startActivity(screen);
            result = true;
        }
        return result;
    }

    /**
     * Use this method if you need to register for state machine callbacks for XappAds
     *
     * @param listener the listener to which you intend to start the receipt of events
     */
    public void registerStateChangeListener(SdkEventListener listener) {
        AdStateMachine machine = getInstance().getAdDirector();

        // The contains check keeps each listener registered at most once.
        if (!machine.eventListeners.contains(listener)) {
            machine.eventListeners.add(listener);
        }
    }

    /**
     * Unregisters a listener from state machine events
     *
     * @param listener the listener to turn off receiving events for
     */
    public void unregisterStateChangeListener(SdkEventListener listener) {
        AdStateMachine machine = getAdDirector();

        // Removing a listener that is not registered is a no-op.
        if (machine.eventListeners.contains(listener)) {
            machine.eventListeners.remove(listener);
        }
    }
}
