/*
 * Full-screen portrait activity that hosts an AdView and plays the ad director's current session
 * ad as an interstitial. It installs itself as the interstitial listener on the XappAds singleton.
 * Any completion, failure or termination callback then clears the view, removes that listener and
 * finishes the activity. Back presses post a cancel event instead of closing.
 */
package vallelin.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

public class PlayAdActivity extends Activity implements XappAdsListener {
    ComponentName callingActivity;
    AdView adView;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Read when the activity instance is built, so XappAds must already be constructed; before
     * that getInstance returns null.
     */
    XappAds xappAds = XappAds.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            callingActivity = getCallingActivity();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            adView = new AdView(PlayAdActivity.this);
            adView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(adView);

            // Installed before playAd so callbacks raised while the ad plays reach this activity.
            xappAds.setInterstitialXapplistener(this);
            xappAds.playAd(adView, xappAds.getAdDirector().session.ad, AdDisplayType.INTERSTITIAL);

        } catch (Exception e) {
            // Any setup exception, including a null XappAds, is reported as an ad playback error
            // and the activity closes at once, without waiting for a callback.
            if (xappAds != null) {
                xappAds.removeInterstitialXappListener();
            }
            Error.handle(Error.ERROR_CODE_AD_PLAYBACK, "Failed to set up AdActivity properly due to: " + Log.getStackTraceString(e));
            finish();
        }
    }

    /**
     * The listener is removed before finish, so later callbacks no longer reach an activity that
     * is closing.
     */
    private void closeAd() {
        adView.clearAdView(XappAds.getInstance().getAdDirector().session.ad);
        xappAds.removeInterstitialXappListener();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Start and request-completed callbacks are ignored; only outcome callbacks close the
     * activity.
     */
    @Override
    public void onXappAdsStarted() {
    }

    @Override
    public void onXappAdsFailed(Error error) {
        closeAd();
    }

    @Override
    public void onAdRequestCompleted(Advertisement advertisement) {
    }

    @Override
    public void onAdRequestFailed(AdRequest adRequest, Error error) {
        closeAd();
    }

    @Override
    public void onAdStarted(Advertisement advertisement) {
    }

    @Override
    public void onAdCompleted(AdResult adResult) {
        closeAd();
    }

    @Override
    public void onAdFailed(Error error) {
        closeAd();
    }

    @Override
    public void onXappAdsTerminated() {
        closeAd();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It posts a cancel-tap event for the current
        // advertisement unless the close button is disabled, in which case back does nothing.
        if (!xappAds.getXappViewManager().isCloseDisabled()) {
            xappAds.getNotificationCenter().post(new EventData(EventType.AdViewCancelTapped, xappAds.getAdDirector().session.ad));
        }
    }
}
