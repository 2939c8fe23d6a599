package com.ixrovex.tdv.rockoftalk.xapp;

import android.content.Context;
import android.util.Log;

import vallelin.sdk.AdRequest;
import vallelin.sdk.Advertisement;
import vallelin.sdk.VolumeLevelCallback;
import vallelin.sdk.XappAds;
import vallelin.sdk.XappAdsListener;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;

/**
 * Owns the voice-ad SDK (XappAds) for the app: starts its session, requests an ad for the activity
 * that shows it and plays it as audio, forwards the SDK's callbacks to that activity, and ends the
 * ad and the session. The SDK reports on the main thread.
 */
public class XappManager implements XappAdsListener {
    private static final String TAG = "XappManager";

    /** The account and application the ads are served for. */
    static final String API_KEY = "rockoftalk-api";
    static final String APPLICATION_KEY = "rockoftalk-android";

    /**
     * Where the SDK's servers are: the ads server, the voice recognition server and the close
     * image of the ad cues. Null keeps the SDK's own; the start and the tests set them.
     */
    public static String adsServerHost = null;
    public static String xvrServer = null;
    public static String closeImageUrl = null;

    private final Context context;
    private XappAds xappAds;
    /** The activity showing the current ad; it gets the SDK's ad callbacks. */
    private XappAdsListener adHost;
    private VolumeLevelCallback micView;

    private boolean sessionStarted = false;
    private boolean sessionStarting = false;
    private boolean adRequestPending = false;
    private boolean adPlaying = false;
    private boolean isAdcompletedAtSesstionStarted = false;

    public XappManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Starts the SDK's session with the ads server, unless one is running or starting.
     */
    public void startXappService() {
        if (sessionStarted || sessionStarting) {
            return;
        }
        sessionStarting = true;
        xappAds = new XappAds();
        if (adsServerHost != null) {
            xappAds.setAdsServerHost(adsServerHost);
        }
        if (xvrServer != null) {
            xappAds.setXvrServer(xvrServer);
        }
        try {
            xappAds.start(API_KEY, APPLICATION_KEY, null, null, context, this);
        } catch (RuntimeException e) {
            // A session that cannot start (a permission not granted, for one) has already been
            // reported to onXappAdsFailed and the SDK torn down; start then trips over its own
            // released parts. No ads play, the news goes on.
            Log.w(TAG, "session could not start: " + e);
            return;
        }
        if (closeImageUrl != null) {
            xappAds.getDefaultResourceService().closeImageUrl = closeImageUrl;
        }
    }

    /**
     * Requests an ad for the given activity, starting the session first if there is none. The ad
     * plays as audio once it has loaded; the host hears of it through its listener methods.
     *
     * @param host    the activity that shows the ad and is told how it went
     * @param micView shows the microphone level while the user answers (may be null)
     */
    public void requestAd(XappAdsListener host, VolumeLevelCallback micView) {
        this.adHost = host;
        this.micView = micView;
        if (sessionStarted) {
            Log.i(TAG, "requesting ad");
            xappAds.requestAd(new AdRequest());
        } else {
            adRequestPending = true;
            startXappService();
        }
    }

    /**
     * Ends the ad that is playing or loading and the SDK's session.
     */
    public void terminateXappAd() {
        adRequestPending = false;
        if (xappAds != null && xappAds.getAdDirector() != null) {
            if (xappAds.isAdRunning()) {
                xappAds.cancelAd();
            }
            xappAds.resetIsRequestingAd();
        }
        adPlaying = false;
        if (xappAds != null && xappAds.getXappSessionManager() != null) {
            xappAds.getXappSessionManager().endSession();
        }
        sessionStarted = false;
        sessionStarting = false;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void setIsAdcompletedAtSesstionStarted(boolean isAdcompletedAtSesstionStarted) {
        this.isAdcompletedAtSesstionStarted = isAdcompletedAtSesstionStarted;
    }

    @Override
    public void onXappAdsStarted() {
        Log.i(TAG, "session started");
        sessionStarted = true;
        sessionStarting = false;
        if (adRequestPending) {
            adRequestPending = false;
            xappAds.requestAd(new AdRequest());
        }
    }

    @Override
    public void onXappAdsFailed(Error error) {
        Log.w(TAG, "session failed: " + error.getFailureReason());
        sessionStarted = false;
        sessionStarting = false;
        if (adRequestPending) {
            adRequestPending = false;
            if (adHost != null) {
                adHost.onAdRequestFailed(null, error);
            }
        }
    }

    @Override
    public void onAdRequestCompleted(Advertisement ad) {
        Log.i(TAG, "ad loaded: " + ad.getAdName());
        if (!sessionStarted) {
            // terminateXappAd ended the session while the ad loaded (its screen was left)
            return;
        }
        // The app shows the ad in its own view, so the SDK plays the audio alone and hands the
        // microphone level to that view.
        xappAds.disableMicrophoneImage(micView != null, micView);
        if (adHost != null) {
            adHost.onAdRequestCompleted(ad);
        }
        xappAds.playAsAudioOnly(ad);
    }

    @Override
    public void onAdRequestFailed(AdRequest adRequest, Error error) {
        Log.w(TAG, "ad request failed: " + error.getFailureReason());
        adPlaying = false;
        if (adHost != null) {
            adHost.onAdRequestFailed(adRequest, error);
        }
    }

    @Override
    public void onAdStarted(Advertisement details) {
        adPlaying = true;
        if (adHost != null) {
            adHost.onAdStarted(details);
        }
    }

    @Override
    public void onAdCompleted(AdResult adResult) {
        Log.i(TAG, "ad completed");
        adPlaying = false;
        if (adHost != null) {
            adHost.onAdCompleted(adResult);
        }
    }

    @Override
    public void onAdFailed(Error error) {
        Log.w(TAG, "ad failed: " + error.getFailureReason());
        adPlaying = false;
        if (adHost != null) {
            adHost.onAdFailed(error);
        }
    }

    @Override
    public void onXappAdsTerminated() {
        sessionStarted = false;
        sessionStarting = false;
        if (adHost != null) {
            adHost.onXappAdsTerminated();
        }
    }
}
