/*
 * Plays an ad's tell-me-more audio and handles user input while it plays. play asks for audio
 * focus, starts the audio with a TellMeMoreAudioCallback that picks the next state, and may start
 * a MoreInfoTimer that later shows the close control. pause and resume stop and restart both the
 * audio and that timer, rebuilding the timer from the playback position. Cancel, swipe and tap
 * events, or a focus refusal, end in cancelState, which sets ignoreCallback so the audio callback
 * does not transition a second time, then moves to Unloading.
 */
package vallelin.sdk.state;

import android.media.AudioManager;
import android.os.CountDownTimer;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;

/**
 * Internal class that represents the actual playing of the tell me more ad audio.
 */
public class TellMeMoreState extends AdState
{
    /**
     * Set by pause and cleared by play and resume; resume acts only while this is true.
     */
    private boolean paused;

    /**
     * Holds the last close timer built, so that stop and pause can cancel it; it is never reset to
     * null.
     */
    private CountDownTimer countDownTimer;
    private String logTag;
    /**
     * True when pause cancelled a timer, telling resume to build a new one instead of calling the
     * close-timer setup again.
     */
    private boolean timerPaused;
    /**
     * Read and cleared by TellMeMoreAudioCallback; package-private for that reason.
     */
    boolean ignoreCallback;

    /**
     * Create an TellMeMoreState.
     *
     * @param u Context for the AdState.
     */
    public TellMeMoreState(final AdSession u)
    {
        super(StateType.TellMeMore, u);
        this.paused = false;
        this.logTag = TellMeMoreState.class.getName();
        this.timerPaused = false;
        this.ignoreCallback = false;
    }

    /**
     * Builds a MoreInfoTimer whose total and tick interval both equal the given milliseconds,
     * stores it and returns it without starting it.
     */
    private CountDownTimer retryAdResponse(final int theMilliseconds)
    {
        this.countDownTimer = new MoreInfoTimer(this, theMilliseconds, theMilliseconds);
        return this.countDownTimer;
    }

    /**
     * Sets up the close control from the view manager's close delay instead of touching any
     * connectivity receiver.
     */
    private void registerConnectivityReceiver()
    {
        int time = XappAds.getInstance().getXappViewManager().getCloseDelayMs();

        // A delay of zero or less posts DrawClose at once.
        if (time > 0)
        {
            // Example: a 5000 ms delay with 12000 ms audio starts a timer that draws the close
            // control at 5 s; a 15000 ms delay starts no timer, and nothing here draws it.
            if (time < this.context.ad.getTellMeMoreAudio().getDuration())
            {
                this.retryAdResponse(time).start();
            }
        }
        else
        {
            XappAds.getInstance().getNotificationCenter().post(
                    new EventData(EventType.DrawClose, null));
        }
    }

    /**
     * Start playing the state ad audio if not paused.
     */
    @Override
    public final void play()
    {
        // While the app is backgrounded play does nothing, and the flags keep their values.
        if (!XappAds.getInstance().getXappStateManager().isBackgrounded())
        {
            this.timerPaused = false;
            this.paused = false;
            AppLog.debug(this.logTag, "Requesting audio focus to play Ad.");

            int audioResult = XappAds.getInstance().getAudioManager().requestAudioFocus(
                    XappAds.getInstance().getAdDirector().audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // The override lets playback go ahead even when focus is refused.
            if (audioResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED && XappAds.getInstance().getAdDirector().audioFocusOverride == false)
            {
                XappAds.getInstance().getLogglyService().log(
                        PromptState.class.getName(),
                        "334",
                        Error.ERROR_CODE_AD_PLAYBACK,
                        "XappAds request for audiofocus was denied, cannot play ad at this time, try " +
                                "again later. Unable to play ad. AudioFocus Request failed.");

                // Ends the ad with a playback error before leaving the state, so listeners learn
                // why.
                XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.AD_ENDED,
                        new Error(
                                Error.ERROR_CODE_AD_PLAYBACK,
                                "XappAds request for audiofocus was denied, cannot play ad at this time, try again later. ",
                                "AUDIOREQUEST FAILED")));

                // Also sets ignoreCallback and moves to Unloading.
                this.cancelState();
            }
            else
            {
                // Announced before the audio starts.
                XappAds.getInstance().getNotificationCenter().post(new EventData(
                        EventType.AD_MORE_INFO_STARTED,
                        null));

                // This callback honours ignoreCallback, as does the one used on resume.
                this.context.ad.getTellMeMoreAudio().play(false, new TellMeMoreAudioCallback(this));
                // Records in the ad's diagnostics that the more-info utterance was accepted, which
                // finishAd later copies onto the ad.
                this.context.ad.getDiagnostics().setMoreInfoUtteranceAccepted(true);

                if (XappAds.getInstance().getXappViewManager().getCloseDelayMs() != -99)
                {
                    // Starts the close timer or draws the close control, depending on the delay.
                    this.registerConnectivityReceiver();
                }
            }
        }
    }

    /**
     * Process the event.  Based on the event type either 'close the ad' or play the current ad state Ad Audio.
     *
     * @param e Event to act upon.
     */
    @Override
    public final void onEvent(final EventData e)
    {
        EventType eventType = e.type;
        if (eventType == EventType.AdViewCancelTapped)
        {
            // AdState.cancel acts only if the ad is already finished or the view's close button
            // was pressed; otherwise the tap has no effect here.
            this.cancel("canceled from TellMeMoreState " +
                            XappAds.getInstance().getAdDirector().session.ad.getTellMeMoreAudio().getPosition() + " milliseconds into adAudio. " +
                            XappAds.getInstance().getAdDirector().session.getResult().getCancellationDetails(),
                    "CANCEL_TOUCHED");
        }
        else if (eventType == EventType.AdViewSwiped)
        {
            // Swipes are ignored unless swiping is enabled; cancellation is recorded on the result
            // and the state leaves directly, bypassing the checks in cancel.
            if (XappAds.getInstance().getXappViewManager().isSwipeEnabled())
            {
                this.context.getResult().setCanceled(true);
                this.context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                if (XappAds.getInstance().getAdDirector().session.adView != null)
                {
                    // The new details embed the earlier cancellation details from the director's
                    // session, so messages build on one another.
                    this.context.getResult().setCancellationDetails(
                            "canceled from TellMeMoreState with swipe " +
                                    XappAds.getInstance().getAdDirector().session.ad.getTellMeMoreAudio().getPosition() + " milliseconds into adAudio. " +
                                    XappAds.getInstance().getAdDirector().session.getResult().getCancellationDetails());
                }

                this.cancelState();
            }
        }
        else if (eventType == EventType.AdViewTapped)
        {
            if (XappAds.getInstance().getXappViewManager().isTapToBrowseEnabled())
            {
                // Opening the browser and cancelling are separate checks, so one tap can do both,
                // either or neither.
                XappAds.getInstance().startInAppBrowser(this.context.ad.getTargetURL());
            }

            if (XappAds.getInstance().getXappViewManager().canCancel())
            {
                if (XappAds.getInstance().getAdDirector().session.adView != null)
                {
                    this.context.getResult().setCancellationDetails("canceled from TellMeMoreState " +
                            XappAds.getInstance().getAdDirector().session.ad.getTellMeMoreAudio().getPosition() + " milliseconds into adAudio. with target url: " + this.context.ad.getTargetURL() + " " +
                            XappAds.getInstance().getAdDirector().session.getResult().getCancellationDetails());
                }
                // Unlike the swipe branch, this path does not mark the result as cancelled or set
                // a method.
                this.cancelState();
            }
        }
    }

    /**
     * Stop playing the tell me more ad audio.
     */
    @Override
    public final void stop()
    {
        // Only the close timer is cancelled; the audio keeps playing.
        if (this.countDownTimer != null)
        {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public final boolean isPaused()
    {
        return this.paused;
    }

    @Override
    public final boolean isPlaying()
    {
        // Reflects the audio player, not the paused flag.
        return this.context.ad.getTellMeMoreAudio().isPlaying();
    }

    /**
     * Pause the state by pausing ad audio.
     *
     * @return true if pause successful.
     */
    @Override
    public final boolean pause()
    {
        this.paused = true;
        // The audio is paused even when no timer exists.
        this.context.ad.getTellMeMoreAudio().pause();
        if (this.countDownTimer != null)
        {
            this.countDownTimer.cancel();
            // Because the field keeps its last timer, every pause after the first timer was built
            // sets this, even if that timer had already finished.
            this.timerPaused = true;
        }
        // Always true, since paused was just set.
        return this.paused;
    }

    /**
     * Resume/continue the state by continuing ad audio playback.
     */
    @Override
    public final void resume()
    {
        if (this.paused)
        {
            /* Requesting audio focus to resume or continue playback of the ad audio. */
            int audioResult = XappAds.getInstance().getAudioManager().requestAudioFocus(
                    XappAds.getInstance().getAdDirector().audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // Same focus handling as play; a refusal without the override ends and cancels the ad.
            if (audioResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED && XappAds.getInstance().getAdDirector().audioFocusOverride == false)
            {
                XappAds.getInstance().getLogglyService().log(
                        PromptState.class.getName(),
                        "334",
                        Error.ERROR_CODE_AD_PLAYBACK,
                        "XappAds request for audiofocus was denied, cannot play ad at this time, try " +
                                "again later. Unable to play ad. AudioFocus Request failed.");

                XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.AD_ENDED,
                        new Error(
                                Error.ERROR_CODE_AD_PLAYBACK,
                                "XappAds request for audiofocus was denied, cannot play ad at this time, try again later. ",
                                "AUDIOREQUEST FAILED")));

                this.cancelState();
            }
            else
            {
                XappAds.getInstance().getAudioManager();
                if (this.timerPaused == true)
                {
                    // Remaining delay is the close delay minus the audio position: delay 8000 ms,
                    // position 3000 ms gives a 5000 ms timer.
                    int timeCount = (XappAds.getInstance().getXappViewManager().getCloseDelayMs() - this.context.ad.getTellMeMoreAudio().getPosition());
                    this.retryAdResponse(timeCount).start();
                }

                // Cleared before restarting audio so isPaused reports false during playback.
                this.paused = false;
                // Audio already at or past its end is not restarted, so no completion callback
                // comes from this call.
                if (this.context.ad.getTellMeMoreAudio().getPosition() < this.context.ad.getTellMeMoreAudio().getDuration())
                {
                    // Resumed playback completes through TellMeMoreAudioCallback, which honours
                    // ignoreCallback.
                    this.context.ad.getTellMeMoreAudio().play(false, new TellMeMoreAudioCallback(this));
                    // Set again on each resume, just as in play.
                    this.context.ad.getDiagnostics().setMoreInfoUtteranceAccepted(true);
                }

                // Skipped when the timer was rebuilt above.
                if (!this.timerPaused && XappAds.getInstance().getXappViewManager().getCloseDelayMs() != -99)
                {
                    // Runs only when no timer was paused.
                    this.registerConnectivityReceiver();
                }
            }
        }
    }

    /**
     * Cancel's the current state and Stop's the current ad audio playback.
     */
    @Override
    public final void cancelState()
    {
        // Set first so the completion callback, if it fires, does not make a second transition
        // after this one.
        this.ignoreCallback = true;
        AppLog.debug(TellMeMoreState.class.getName(), "Canceling tell me more state.");
        // While backgrounded the audio is left as it is, but the transition below still happens.
        if (!XappAds.getInstance().getXappStateManager().isBackgrounded())
        {
            if (this.context.ad.getTellMeMoreAudio().isPlaying())
            {
                this.context.ad.getTellMeMoreAudio().stop();
            }
        }
        // Unloading releases audio focus and resources and then moves to Reset.
        XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
    }
}
