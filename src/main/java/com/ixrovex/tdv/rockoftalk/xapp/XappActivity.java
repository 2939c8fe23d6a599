package com.ixrovex.tdv.rockoftalk.xapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import vallelin.sdk.AdRequest;
import vallelin.sdk.Advertisement;
import vallelin.sdk.VolumeLevelCallback;
import vallelin.sdk.XappAdsListener;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;

/**
 * Base of the screens that play a voice ad between stories (MainActivity, NewsStationActivity):
 * the sliding menu activity that requests an ad through the app's XappManager, shows it in an
 * XappView over its content, and tells the app when the ad is done (finishMe), the way
 * NewsDetailFragment listens for it (TDVConstants.XAPP_DONE).
 */
public class XappActivity extends SlidingFragmentActivity implements Controller, XappAdsListener {
    private static final String TAG = "XappActivity";

    /** What a click in the ad view asks for. */
    public enum Action {
        CLOSE
    }

    protected XappManager xappManager;
    /** True from onCreateAd until the ad has loaded or is done: the ad request is pending. */
    protected boolean adRequestInProgress = false;
    /** True while this screen is in front. */
    public boolean imForeGound = false;

    private XappView xappView;
    private View adView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xappManager = NewsPlayApplication.getInstance().getXappManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imForeGound = true;
        TDVConstants.appOnForeground = true;
    }

    @Override
    protected void onPause() {
        imForeGound = false;
        TDVConstants.appOnForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (xappView != null) {
            terminateXappAd();
        }
        super.onDestroy();
    }

    /**
     * The spinner shown while the ad loads.
     */
    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Requests a voice ad and shows it over this screen; the news waits until finishMe.
     */
    public void onCreateAd() {
        if (xappView != null) {
            return;
        }
        adRequestInProgress = true;
        NewsPlayApplication.getInstance().getNewsPlayManager().setIsXappAdPlaying(true);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        xappView = new UiAdView();
        adView = xappView.createView(this);
        xappView.setController(this);
        addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        xappManager.requestAd(this, new MicLevel());
    }

    /**
     * The ad is done (played, closed or failed): the ad view goes and the app is told, so the
     * news plays on.
     */
    protected void finishMe() {
        Log.i(TAG, "xapp done");
        adRequestInProgress = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (xappView != null) {
            xappView.destroy();
        }
        adView = null;
        xappView = null;
        NewsPlayApplication.getInstance().getNewsPlayManager().setIsXappAdPlaying(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TDVConstants.XAPP_DONE));
    }

    /**
     * Back while an ad is requested or playing closes the ad instead of the screen.
     *
     * @return true when back was used up by the ad
     */
    public boolean onAdBackPressed() {
        if (xappView != null) {
            terminateXappAd();
            return true;
        }
        return false;
    }

    /**
     * Ends the ad (and the SDK's session) and tells the app the ad is done.
     */
    public void terminateXappAd() {
        if (xappManager != null) {
            xappManager.terminateXappAd();
        }
        if (xappView != null) {
            finishMe();
        }
    }

    @Override
    public void handleButtonClick(Action action) {
        if (action == Action.CLOSE) {
            terminateXappAd();
        }
    }

    @Override
    public void onXappAdsStarted() {
    }

    @Override
    public void onXappAdsFailed(Error error) {
    }

    @Override
    public void onAdRequestCompleted(Advertisement ad) {
        adRequestInProgress = false;
        if (xappView != null && ad.getAdImage() != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Bitmap image = ad.getAdImage().getBitmap(metrics.widthPixels, metrics.heightPixels);
            if (image != null) {
                xappView.setAdImage(image);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdRequestFailed(AdRequest adRequest, Error error) {
        Log.w(TAG, "ad request failed: " + error.getFailureReason());
        finishMe();
    }

    @Override
    public void onAdStarted(Advertisement details) {
        Log.i(TAG, "ad started: " + details.getAdName());
    }

    @Override
    public void onAdCompleted(AdResult adResult) {
        if (xappView != null) {
            xappView.adComplete();
        }
        finishMe();
    }

    @Override
    public void onAdFailed(Error error) {
        Log.w(TAG, "ad failed: " + error.getFailureReason());
        finishMe();
    }

    @Override
    public void onXappAdsTerminated() {
        if (xappView != null) {
            xappView.terminated();
        }
    }

    /** Hands the microphone level the SDK hears to the ad view. */
    private final class MicLevel implements VolumeLevelCallback {
        @Override
        public void start() {
            if (xappView != null) {
                xappView.startListening();
            }
        }

        @Override
        public void end() {
            if (xappView != null) {
                xappView.stopListening();
            }
        }

        @Override
        public void onRmsChanged(float linearizedLevel, float adjustedVolume) {
            if (xappView != null) {
                xappView.updateVol(adjustedVolume);
            }
        }
    }
}
