package vallelin.sdk.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.wordnik.client.api.RestApi;
import com.wordnik.client.model.AdRequestCall;
import com.wordnik.client.model.AdRequestReply;
import com.wordnik.client.model.AdResponseCall;
import com.wordnik.client.model.AdResponseReply;
import com.wordnik.client.model.Device;
import com.wordnik.client.model.Diagnostics;
import com.wordnik.client.model.InitializeCall;
import com.wordnik.client.model.InitializeReply;
import com.wordnik.client.model.InitializeUser;
import com.wordnik.client.model.TerminateCall;
import com.wordnik.client.model.TerminateReply;
import com.wordnik.client.model.XSCoordinates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import vallelin.sdk.AdRequest;
import vallelin.sdk.XappAds;
import vallelin.sdk.model.AdCategory;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.UserData;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.LogHelper;
import vallelin.sdk.util.NetworkUtil;

/**
 * <p>
 * This defines a class for working with ad services.
 * </p>
 * 
 * 
 */
public class AdServiceClient implements AdService {
    private final String logTag = AdServiceClient.class.getName();

    private RestApi api = null;

    /**
     * AdServiceClient constructor
     */
    public AdServiceClient() {
        // The base path is read once here. A later change in the state manager does not reach this
        // client.
        api = new RestApi();
        api.setBasePath(XappAds.getInstance().getXappStateManager().getServerUrl());
    }

    /**
     * This method sends Vast ad request.
     *
     * @param vastParams
     *            Encoded parameters for Vast ad request
     * @param xappAdsParams
     *            Encoded parameters for Xapp ad request
     * @return AdRequestReply returned by the service for the Vast ad request.
     *         For more information about the response fields see the Swagger
     *         doc.
     */
    @Override
    public final AdRequestReply sendAdRequest(AdRequestCall vastParams, Map<String, String> xappAdsParams){
        return api.vastAdRequest(NetworkUtil.toJson(vastParams), xappAdsParams);
    }

    /**
     * This method requests an advertisement.
     * 
     * @param sessionKey
     *            This is a session key that was retrieved from the startup
     *            method.
     * @param adRequest
     *            This is a request for the type of advertisement.
     * @return request Includes a key and the requested advertisement. For more
     *         information about the request fields see the Swagger doc.
     */
    @Override
    public final AdRequestReply requestAd(String sessionKey, AdRequest adRequest) {
        // Checks run in this order, and each throws an Error with code 3008: null request, then
        // null session key, then missing length.
        if (adRequest == null) {
            vallelin.sdk.model.Error error = vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, "Ad Request failed to return a valid advertisement. " +
                    "Ad request is null");
            throw error;
        }

        if (sessionKey == null) {
            vallelin.sdk.model.Error error = vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, "Ad Request failed to return a valid advertisement. " +
                    "Session key is not defined");
            throw error;
        }

        String missingFieldsStr;
        if (adRequest.getLength() == null) {
            LogHelper.logError(AdServiceClient.class, "adLength is not defined");
            missingFieldsStr = "adLength is not defined";
        } else {
            missingFieldsStr = null;
        }

        if (missingFieldsStr != null) {
            vallelin.sdk.model.Error error = vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, "Ad Request failed to return a valid " +
                    "advertisement. " + missingFieldsStr);
            throw error;
        }
        // The name NEW is turned into the latest-ad flag and then cleared. This changes the
        // caller's AdRequest, so a reused request keeps latestAd true and has no name.
        if (adRequest.getAdName() != null && adRequest.getAdName().equals("NEW")) {
            adRequest.setLatestAd(true);
            adRequest.setAdName(null);
        }


        AdRequestCall adRequestCall = new AdRequestCall();
        adRequestCall.setSessionKey(sessionKey);
        if (adRequest.getLength() != null) {
            adRequestCall.setDuration(adRequest.getLength().duration);
        }
        // The ad id is always null here. Only duration, the latest-ad flag, the name and the audio
        // route are filled in.
        adRequestCall.setAdId(null);
        adRequestCall.setLatestAd(adRequest.isLatestAd());
        if (adRequest.getAdName() != null) {
            adRequestCall.setAdName(adRequest.getAdName());
        }
        adRequestCall.setAudioRouteName(XappAds.getInstance().getDeviceInformation().getAudioRoute());
        return api.adRequest(NetworkUtil.toJson(adRequestCall));
    }

    /**
     * This method is called when an ad finally reaches an outcome.
     * 
     * @param sessionKey
     *            This is a session key previously retrieved from the
     *            startup method.
     * @param adId
     *            Identifies the advertisement that's being responded to.
     * @param requestKey
     *            This is a key identifier provided from the ad request
     *            method.
     * @param adResult
     *            This is the reply sent back by this module.
     * @param userInformation
     *            This represents some identifying information about the user
     *            who is receiving or has received the advertisement.
     * @param diagnosticInformation
     *            This represents some identifying information about the device
     *            that is receiving or has received the advertisement.
     * @return AdResponseReply returned by the service, or null if adResult is
     *         null. For more information about the response fields see the
     *         Swagger doc.
     */
    @Override
    public final AdResponseReply sendAdResponse(String sessionKey, String adId, String requestKey,
                    AdResult adResult, UserData userInformation, Diagnostics diagnosticInformation) {
        // A null result sends nothing and returns null, so callers must handle a null reply.
        if (adResult == null) {

            AppLog.debug(AdServiceClient.class.getName(), "sendAdResponse failed: AdResult parameter is null");
            return null;
        }

        AdResponseCall adResponseCall = new AdResponseCall();

        if (adResult.getErrorMessage() != null) {
            adResponseCall.setErrorMessage(adResult.getErrorMessage());
        }
        // An error code of -99 is left out of the call.
        if (adResult.getErrorCode() != -99){
        	adResponseCall.setErrorCode(String.valueOf(adResult.getErrorCode()));
        }
        adResponseCall.setSessionKey(sessionKey);
        adResponseCall.setRequestKey(requestKey);
        if (adResult.isCanceled()) {
            adResponseCall.setCanceled(true);
        } else {
            adResponseCall.setCanceled(false);
        }
        adResponseCall.setCancellationMethod(adResult.getCancellationMethod());
        adResponseCall.setCancellationDetails(adResult.getCancellationDetails());
        adResponseCall.setImageDismissed(adResult.isImageDismissed());
        if (adResult.isTouchClicked()) {
            adResponseCall.setTouchClicked(true);
        } else {
            adResponseCall.setTouchClicked(false);
        }
        adResponseCall.setAdId(adId);
        if (adResult.isMoreInfoUttered()) {
            adResponseCall.setMoreInfoUttered(true);
        } else {
            adResponseCall.setMoreInfoUttered(false);
        }

        // Arrays.asList gives a fixed-size list backed by the array, not a copy.
        if (adResult.getActionUtterances() != null) {
            adResponseCall.setActionText(Arrays.asList((adResult.getActionUtterances())));
        }
        if (adResult.getAction() != null) {
            // Only the action's type value is sent.
            adResponseCall.setActionType(adResult.getAction().type.name);
        }
        if (adResult.getMoreInfoUtterances() != null) {
            adResponseCall.setMoreInfoText(Arrays.asList((adResult.getMoreInfoUtterances())));
        }

        if (userInformation != null && userInformation.getEmail() != null) {
            adResponseCall.setEmail(userInformation.getEmail());
        }
        if (userInformation != null && userInformation.getMobilePhone() != null) {
            adResponseCall.setCallPhoneNumber(userInformation.getMobilePhone());
        }
        // A Diagnostics object is always attached. When diagnostics are disabled, it goes out as
        // the caller passed it, or empty.
        if (diagnosticInformation == null) {
            diagnosticInformation = new Diagnostics();
        }
        if (!XappAds.getInstance().getXappStateManager().isDiagnosticsDisabled()) {

            // Each load time stays 0 when the ad, its image or prompt audio, or the time itself is
            // missing.
            Long promptLoadTime = Long.valueOf(0L);
            Long imageLoadTime = Long.valueOf(0L);
            Long totalloadTime = Long.valueOf(0L);

            if (adResult.getAdvertisement() != null) {

                if (adResult.getAdvertisement().getAdImage() != null) {
                    if (adResult.getAdvertisement().getAdImage().getLoadTimeInMillis() != null) {
                        imageLoadTime = adResult.getAdvertisement().getAdImage().getLoadTimeInMillis();
                    }
                }

                if (adResult.getAdvertisement().getPromptAudio() != null) {
                    if (adResult.getAdvertisement().getPromptAudio().getLoadTimeInMillis() != null) {
                        promptLoadTime = adResult.getAdvertisement().getPromptAudio().getLoadTimeInMillis();
                    }
                }

                if (adResult.getAdvertisement().getLoadTimeInMillis() != null) {
                    totalloadTime = adResult.getAdvertisement().getLoadTimeInMillis();
                }
            }

            diagnosticInformation.setImageLoadTime(imageLoadTime);
            // More-info load time is set only for non-branding ads that have tell-me-more audio.
            // Otherwise the caller's value stays.
            if (adResult.getAdvertisement() != null
                    && adResult.getAdvertisement().getAdType() != AdCategory.BRANDING
                    && adResult.getAdvertisement().getTellMeMoreAudio() != null) {
                diagnosticInformation
                        .setMoreInfoLoadTime(adResult
                                .getAdvertisement()
                                .getTellMeMoreAudio()
                                .getLoadTimeInMillis());
            }

            diagnosticInformation.setPromptLoadTime(promptLoadTime);
            diagnosticInformation.setTotalLoadTime(totalloadTime);

            diagnosticInformation.setNetworkType(XappAds.getInstance().getDeviceInformation()
                    .getNetworkType(XappAds.getInstance().getApplicationContext()));

            // Accessory type and audio route both carry the audio route name.
            diagnosticInformation.setAccessoryType(XappAds.getInstance()
                    .getDeviceInformation().getAudioRoute());

            diagnosticInformation.setAudioRoute(XappAds.getInstance()
                            .getDeviceInformation()
                            .getAudioRoute()
            );

            diagnosticInformation.setBackgrounded(isBackgrounded());
        }

        adResponseCall.setDiagnostics(diagnosticInformation);

        if (adResult.isSuccess()) {
            adResponseCall.setSuccess(true);
        } else {
            adResponseCall.setSuccess(false);
        }

        if (adResult.getCallType() != null) {
            adResponseCall.setCallType(adResult.getCallType().toString());
        }

        // UTC time with milliseconds and a literal Z. Locale.US keeps the digits ASCII on any
        // device locale. A new formatter is made per call because SimpleDateFormat is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        adResponseCall.setResponseTimestamp(dateFormat.format(new Date()));

        return api.adResponse(NetworkUtil.toJson(adResponseCall));
    }

    /**
     * Whether the host app is in the background, as the diagnostics and the state manager see it.
     */
    public static Boolean isBackgrounded() {
        // stays null when the task list may not be read
        Boolean isBackground;
        isBackground = null;
        if (XappAds.getInstance().getApplicationContext().
        checkCallingOrSelfPermission("android.permission.GET_TASKS") == PackageManager.PERMISSION_GRANTED) {
            ActivityManager am = (ActivityManager) XappAds
                    .getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first running task, the one in front, is read. isBackground is true
            // when its top activity belongs to another package, compared ignoring case.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            if (!tasks.isEmpty()) {
                ComponentName cn = tasks.get(0).topActivity;
                isBackground = cn.getPackageName().toString().equalsIgnoreCase(
                        XappAds.getInstance().getApplicationContext().getPackageName().toString()) ? false : true;
            }
        }
        return isBackground;
    }

    /**
     * This method initializes the session with the service provider.
     * 
     * @param apiKey
     *            Identifies the customer or developer of this application to
     *            the network
     * @param applicationKey
     *            Identifies this application.
     * @param userInformation
     *            Information identifying the user.
     * @param location
     *            Optional location information.
     * @return InitializeReply Contains the key used to identify the session
     *         which should be used for any operations performed within this
     *         session. For more information about the response fields see the
     *         Swagger doc.
     */
    @Override
    public final InitializeReply initialize(String apiKey, String applicationKey, UserData userInformation,
            Location location) {
        Device device = new Device();
        device.setCarrier(XappAds.getInstance().getDeviceInformation()
                .getCarrier(XappAds.getInstance().getApplicationContext()));
        device.setDeviceId(XappAds.getInstance().getDeviceInformation()
                .getDeviceId(XappAds.getInstance().getApplicationContext()));
        device.setDeviceType(XappAds.getInstance().getDeviceInformation().getDeviceType());

        InitializeCall initializeCall = new InitializeCall();

        InitializeUser xsUser = new InitializeUser();

        // A null user still sends an empty InitializeUser object.
        if (userInformation != null) {
            xsUser.setStreetAddress(userInformation.getStreetAddress());
            xsUser.setLastName(userInformation.getLastName());
            xsUser.setKeywords(userInformation.keywordsAsCommaDelimitedString());
            xsUser.setState(userInformation.getState());
            xsUser.setChildren(userInformation.getChildren());
            xsUser.setMaritalStatus(userInformation.getMaritalStatus());
            xsUser.setEducation(userInformation.getEducation());
            xsUser.setHomePhone(userInformation.getHomePhone());
            xsUser.setCountry(userInformation.getCountry());
            xsUser.setCity(userInformation.getCity());
            xsUser.setPolitics(userInformation.getPolitics());
            xsUser.setMobilePhone(userInformation.getMobilePhone());
            xsUser.setEmail(userInformation.getEmail());
            xsUser.setZipCode(userInformation.getZipCode());
            xsUser.setGender(userInformation.getGender());
            // The birthday is sent in its toString form. A null birthday leaves the field unset.
            if (userInformation.getBirthday() != null) {
                xsUser.setBirthDate(userInformation.getBirthday().toString());
            }
            xsUser.setFirstName(userInformation.getFirstName());
            xsUser.setEthnicity(userInformation.getEthnicity());
        }

        // Without a location, coordinates 0.0, 0.0 are sent instead of leaving the location out.
        if (location != null) {
            XSCoordinates xsCoordinates = new XSCoordinates();
            xsCoordinates.setLatitude(location.getLatitude());
            xsCoordinates.setLongitude(location.getLongitude());
            initializeCall.setLocation(xsCoordinates);
        } else {
            XSCoordinates xsCoordinates = new XSCoordinates();
            xsCoordinates.setLatitude(0.0);
            xsCoordinates.setLongitude(0.0);
            initializeCall.setLocation(xsCoordinates);
        }



        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);

        // Pattern Z gives the offset as a sign and four digits, and the first three characters
        // keep the sign and hours. For example, -0500 becomes -05 and +0530 becomes +05.
        String timezone = sdf.format(new Date()).substring(0, 3);
        AppLog.debug(AdServiceClient.class.getName(), "Timezone: " + timezone);
        initializeCall.setTimezone(timezone);

        initializeCall.setPluginVersion(XappAds.getInstance().getXappStateManager().getVersion());
        initializeCall.setDebugEnabled(XappAds.getInstance().getXappStateManager().isDebugEnabled());
        initializeCall.setApplicationKey(applicationKey);
        initializeCall.setDevice(device);
        initializeCall.setUser(xsUser);
        initializeCall.setApiKey(apiKey);
        // Always true in this client.
        initializeCall.setXappAdsEnabled(true);

        AppLog.debug(AdServiceClient.class.getName(), "Calling api.initialize");
        return api.initialize(NetworkUtil.toJson(initializeCall));
    }

    /**
     * Terminates the specified session.
     * 
     * @param sessionKey
     *            This is a session key that was retrieved from the Initialise
     *            method.
     * @return TerminateReply This is the reply sent back by the service. For
     *         more information about the response fields see the Swagger doc.
     */
    @Override
    public final TerminateReply terminate(String sessionKey) {
        // The session key is forwarded as given, with no null check.
        TerminateCall terminateCall = new TerminateCall();
        terminateCall.setSessionKey(sessionKey);
        return api.terminate(NetworkUtil.toJson(terminateCall));
    }
}
