/*
 * Routes ad playback requests from the public API into the ad director state machine.
 * playAudioOnly and playAdWithType set the display type and then funnel into playAd, which
 * prepares sibling-view visibilities, hands the ad to the display manager, and, if the director is
 * idle, queues the ad, initializes its session and moves to the Prompt state. playAsInterstitial
 * takes another path and launches PlayAdActivity with the ad stored on the director's session.
 */
package vallelin.sdk.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.PlayAdActivity;
import vallelin.sdk.XappAds;
import vallelin.sdk.managers.AdDisplayManager;
import vallelin.sdk.managers.AdEventHandler;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.Error;
import vallelin.sdk.playback.PlaybackManager;
import vallelin.sdk.state.AdStateMachine;
import vallelin.sdk.state.StateType;

/**
 * Most entry points re-dispatch themselves through the thread manager when requiresDispatch is
 * true, and otherwise act on the ad director. Failures go to errorReporter.onAdFailed
 * instead of being thrown.
 */
public final class PlaybackControllerImpl implements PlaybackController {
    public static String TAG = "XappPlayControllerImpl";
    private AdDisplayManager displayHelper;
    VolumeManager volumeManager;
    AdEventHandler errorReporter;

    public PlaybackControllerImpl(AdEventHandler errorReporter, VolumeManager volumeManager) {
           // The display manager is built here, not passed in; playAd reads the view and ad back
           // from it after showAd.
           this.displayHelper = new PlaybackManager();		
        this.errorReporter = errorReporter;
        this.volumeManager = volumeManager;        
    }

    @Override
    public final void cancelAd() {
        // When dispatch is needed the call returns at once and CancelAdTask re-enters this method
        // on the target thread, where the else branch runs.
        if (XappAds.getInstance().getXappThreadManager().requiresDispatch()) {
            XappAds.getInstance().getXappThreadManager().post(new CancelAdTask(this));
        }
        else {
            try {
                XappAds.getInstance().getAdDirector().cancelAd();
            }
            catch (Exception e) {
                AppLog.error(TAG, e.getMessage() + " cancelAd");
                Error error = Error.handle(Error.ERROR_CODE_CANCEL,"Advertisement cancel requested." + " error trying to cancelAd");
                errorReporter.onAdFailed(error);
            }

        }

    }

    @Override
    public final void playAd(AdView adView, Advertisement ads)  {
        // The created view is what PlayAdTask carries, so after a re-dispatch it arrives as
        // adView; without dispatch the original, possibly null, adView reaches the visibility
        // check and showAd.
        AdView av = adView;
        if(av == null) {
            av = new AdView(XappAds.getInstance().getApplicationContext());
        }

        
        if (XappAds.getInstance().getXappThreadManager().requiresDispatch()) {
            
            XappAds.getInstance().getXappThreadManager().post(new PlayAdTask(this,av,ads));
        }
        else {
            // A missing display type defaults to IN_TUNER and is written back on the ad, so later
            // readers see the same value.
            AdDisplayType displayType = ads.getAdDisplayType() == null 
                ? AdDisplayType.IN_TUNER : ads.getAdDisplayType();
            if(ads.getAdDisplayType() == null) ads.setAdDisplayType(AdDisplayType.IN_TUNER);
            // Visibilities come from the view only while hiding views and when the caller gave a view.
            // Otherwise they are cleared with null.
            if (volumeManager.isHidingViews() && adView != null) {               
                volumeManager.setViewVisibilities(volumeManager.hideSiblingsOf(adView));                
            } else {
                volumeManager.setViewVisibilities(null);
            }
            // showAd runs outside the try, so its exceptions propagate to the caller rather than
            // reaching errorReporter.
            displayHelper.showAd(adView, ads, displayType);
            try {						
                AdStateMachine director = XappAds.getInstance().getAdDirector();            
                AdView view = displayHelper.getAdView();
                Advertisement ad = displayHelper.getAdvertisement();
                // Only one ad plays at a time: an active director logs and drops the new ad
                // without reporting a failure.
                if(!director.isActive()) {   
                    // The ad is queued and the session set up before the Prompt transition, so the
                    // state is entered with the ad and view already in place.
                    director.queue.add(ad);
                    director.session.initialize(ad, view);
                    director.transitionTo(StateType.Prompt);
                }
                else {
                    LogHelper.logError(AdStateMachine.class, "Advertisement already in playback, cannot start another. ");
                } 
            }
            catch(Exception e) {
                Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"XappAds failed to start due to invalid parameter. error trying to playAd 2");
                errorReporter.onAdFailed(error);
            }

        }

    }

    @Override
    public final void playAdWithType(AdView adView, Advertisement ads,  AdDisplayType displayType) {
        // A null ad is reported rather than thrown; a non-null display type overrides the ad's
        // own, while null keeps it so playAd can default it.
        if (ads == null) {
            Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"An error occured when isPlaying audio.  Passed in advertisement was null");
            errorReporter.onAdFailed(error);
        } else {
            if (displayType != null) {
                ads.setAdDisplayType(displayType);
            }
            try {
                // Exceptions escaping playAd, such as from showAd, are caught here and reported.
                playAd(adView,ads);
            } catch (Exception e) {
                Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"An error occured when isPlaying audio. " + e.getMessage() + "1");
                errorReporter.onAdFailed(error);
            }
        }
    }

  @Override
  public final void playAsInterstitial(Advertisement ads) {
      // Guarded by isAdPresented rather than the director's isActive check used in playAd.
      if(XappAds.getInstance().isAdPresented())
      {
          Error error = new Error("Play As Interstitial Error",Error.ERROR_CODE_AD_PLAYBACK, "Advertisement already in playback, cannot start another. ");
          errorReporter.onAdFailed(error);
      }
      else {
          ApplicationInfo ai = XappAds.getInstance().getApplicationContext().getApplicationInfo();
          ai.getClass().getSimpleName();
          Log.e("app", "Activity name:" + ai.name); 
          Intent i = new Intent(XappAds.getInstance().getApplicationContext(),PlayAdActivity.class);
          // NEW_TASK is required because the activity is started from the application context, not
          // from an activity.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The ad goes on the director's session before the activity starts; the intent carries
          // no ad data.
          XappAds.getInstance().getAdDirector().session.ad = ads;
          XappAds.getInstance().getApplicationContext().startActivity(i);
      }
    }

    @Override
    public final void playAudioOnly(final Advertisement ads) {
        if (ads == null) {
            Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"Advertisement was null Advertisement is null");
            errorReporter.onAdFailed(error);
        } else {
            // Any display type already on the ad is overwritten, and no view is passed, so playAd
            // creates a fresh one.
            ads.setAdDisplayType(AdDisplayType.AUDIO_ONLY);
            playAd(null, ads);
        }
    }

    @Override
    public final boolean pauseAd() {
        // Unlike the other calls, this runs on the calling thread without dispatch and returns
        // false when the director throws.
        boolean pause = false;
        try {
            pause = XappAds.getInstance().getAdDirector().pauseAd();
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage() + " pauseAd");
            Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"Failure reason unknown." + " error trying to pauseAd");
            errorReporter.onAdFailed(error);            
        }      

        return pause;
    }

    @Override
    public final void resumeAd() {
        // Same re-dispatch pattern as cancelAd, through ResumeAdTask.
        if(XappAds.getInstance().getXappThreadManager().requiresDispatch()) {
            XappAds.getInstance().getXappThreadManager().post(new ResumeAdTask(this));
        }
        else {
            try {
                XappAds.getInstance().getAdDirector().resumeAd();
            }
            catch(Exception ex) {
                AppLog.error(TAG, ex.getMessage() + " resumeAd");
                Error error = Error.handle(Error.ERROR_CODE_AD_PLAYBACK,"Failure reason unknown." + " error trying to resumeAd");
                errorReporter.onAdFailed(error);
            }
        }
    }

}
