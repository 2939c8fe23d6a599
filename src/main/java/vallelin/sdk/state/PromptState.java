package vallelin.sdk.state;

import android.os.CountDownTimer;

import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.AdDirectorCallback;
import vallelin.sdk.model.AdCategory;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NetworkUtil;

/**
 * State that plays the ad's intro cue (if included in the ad) and its prompt audio before the
 * user's response is listened for.
 */
public class PromptState extends AdState {

    /**
     * Weather this was a cancel trigger
     */
    boolean cancelled = false;

    /**
     * weather the timer it currently cancelled
     */
    private boolean timerCanceled = false;

    /**
     * Temporary value hold the remaining number of MS
     */
    private int remainingMs;

    /**
     * logging tag
     */
    String tag = PromptState.class.getName();

    /**
     * weather this state is paused
     */
    boolean paused = false;

    /**
     * Whether the ad is not a branding ad
     */
    private boolean hasPrompt = false;

    /**
     * Unused flag
     */
    private boolean cueActive = false;

    /**
     * Whether the prompt has finished or been stopped
     */
    boolean promptFinished = false;

    /**
     * Indicator if the intro cue is playing
     */
    boolean introCuePlaying = false;

    /**
     * the timer to indicate when the close button should show
     */
    private CountDownTimer closeTimer = null;

    /**
     * Callback to dispatch the events
     */
    AdDirectorCallback promptAudioCallback = new PromptAudioCallback(this);

    /**
     * Default constructor which passes the active {@link AdSession} to the super to store as an
     * instance variable as well as sets the state type to {@link StateType#Prompt}
     *
     * @param ctx session context of the ad
     */
    public PromptState(AdSession ctx) {
        super(StateType.Prompt, ctx);
    }

    /**
     * Creates the timer that shows the close button once it finishes.
     * @param time milliseconds until the close button is shown
     */
    private CountDownTimer retryAdResponse(final int time) {

        // The tick interval equals the total time, so only onFinish matters. The field is replaced
        // on each call, and pause and stop only cancel the timer it holds at that moment.
        closeTimer = new CloseTimer(this, time, time);
        return closeTimer;
    }

    /**
     * Notify listeners that the ad ended because audio focus was denied and cancel the state.
     */
    private void registerConnectivityReceiver() {
        (XappAds.getInstance().getNotificationCenter()).post(new EventData(EventType.AD_ENDED,
                Error.handle(Error.ERROR_CODE_AD_PLAYBACK,
                "XappAds request for audiofocus was denied, cannot play ad at this time, try "
                        + "again later." + " Unable to play ad." + " "
                        + "AudioFocus Request failed.")));
        // AD_ENDED carrying the focus error is posted before cancelState, so listeners see it
        // before the move to Unloading.
        cancelState();
    }

    @Override
    public final boolean isPlaying() {
        // Follows whichever audio is current: the intro cue while it plays, otherwise the prompt.
        if (introCuePlaying) {
            return XappAds.getInstance().getDefaultResourceService().introCue.isPlaying();
        } else {
            return context.ad.getPromptAudio().isPlaying();
        }

    }

    @Override
    public final void play() {

        // Per-run flags are reset so a replayed state does not carry a finished flag or a
        // cancelled timer from an earlier run.
        introCuePlaying = false;
        timerCanceled = false;
        promptFinished = false;
        hasPrompt = context.ad.getAdType() != AdCategory.BRANDING;
        // Success is marked before the focus check, so it stays set even when focus is denied.
        context.getResult().setSuccess(true);

        //Save the AudioManager mode so that we can restore it after an ad finishes.
        XappAds.getInstance().getXappStateManager().saveAudioMode(XappAds.getInstance().getAudioManager().getMode());
        AppLog.debug(tag, "Requesting audio focus to play Ad.");
        // Without focus, initialized is set before cancelling. ResetState.play then skips its own
        // AD_ENDED, because registerConnectivityReceiver has already posted one.
        if (!hasAudioFocus()) {
            context.initialized = true;
            registerConnectivityReceiver();
        } else {
            // If we have the audio focus, clear the paused flag and proceed
            paused = false;
            Advertisement ad = XappAds.getInstance().getAdDirector().session.ad;
            if (ad.getAdType() != AdCategory.BRANDING) {
                hasPrompt = true;
                //Play the intro cue first if one is available.
                if (context.getResult() != null && !context.getResult().isMoreInfoUttered()
                        && (ad != null && ad.getIntroCueAudio() != null)) {
                    ad.getIntroCueAudio().play(false, new IntroCueCallback(this));
                    introCuePlaying = true;
                    //Push an event so as to send a bus to the client noticing that the audio has
                    // started playing.
                    (XappAds.getInstance().getNotificationCenter()).post(new EventData(EventType.AUDIO_STARTED, null));
                    //Do not play the prompt immediately

                    return;
                } else {
                    //There was no intro cue; go directly into the prompt
                    hasPrompt = false;
                }
            }

            // promptAudioCallback moves on to Listening or Unloading when the prompt completes.
            context.ad.getPromptAudio().play(false, promptAudioCallback);
            paused = false;
            //Push an event so as to send a bus to the client noticing that the audio has started
            // playing.
            (XappAds.getInstance().getNotificationCenter()).post(new EventData(EventType.AUDIO_STARTED,
                    null));
        }
    }

    @Override
    public final boolean pause() {
        // Pauses whichever audio is current, matching the choice made in hasMoreInfo.
        if (introCuePlaying) {
            AppLog.debug(tag, "pausing intro cue");
            (XappAds.getInstance().getDefaultResourceService()).introCue.pause();
        } else {
            AppLog.debug(tag, "pausing prompt audio");
            context.ad.getPromptAudio().pause();
        }

        AppLog.debug(tag, "attempting to pause prompt audio: " + context.ad.getPromptAudio());
        paused = true;
        // If there is an outstanding timer, kill it, setup flag to restart it when we resume later
        if (closeTimer != null) {
            AppLog.debug(tag,
                    "Canceling close timer for pause,"
                            + " will resume when audio has resumed");
            closeTimer.cancel();
            timerCanceled = true;
        }

        // Always accepts the pause, unlike ListeningState, which can absorb one against the pause
        // count.
        return true;
    }

    @Override
    public final boolean isPaused() {
        AppLog.debug(tag,
                "Prompt State isPaused? " + "paused=" + paused + " isPlaying()="
                        + context.ad.getPromptAudio().isPlaying());
        return paused;
    }

    @Override
    public final void onEvent(EventData data) {
        // AUDIO_COMPLETE is ignored here because the audio callbacks drive what happens next.
        if (data.type == EventType.AUDIO_COMPLETE) {

        } else if (data.type == EventType.AdViewSwiped) {
            if (XappAds.getInstance().getXappViewManager().isSwipeEnabled()) {
                context.getResult().setCanceled(true);
                context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                context.getResult().setCancellationDetails(
                        "canceled from PromptState with swipe");
                cancelState();
            }
        } else if (data.type == EventType.AdViewCancelTapped) {
            cancel("canceled from prompt state",
                    "cancel tapped");
        } else if (data.type == EventType.AdViewTapped) {
            // A tap counts only if tapping is enabled, a view exists, and the tap delay does not
            // exceed the audio duration.
            boolean inAppSuccess = XappAds.getInstance().getXappViewManager().isTapEnabled()
                    && XappAds.getInstance().getAdDirector().session.adView != null
                    && XappAds.getInstance().getXappViewManager().getTapDelay()
                    <= context.getAudioDuration();
            if (inAppSuccess) {
                // With an invalid URL, the error is reported, the ad is cancelled if cancelling is
                // allowed, and the method returns so the generic cancel below does not run as
                // well. A valid URL opens the browser and falls through.
                if (context.ad.getTargetURL() != null) {
                    if (NetworkUtil.isValidUrl(context.ad.getTargetURL())) {
                        XappAds.getInstance().startInAppBrowser(context.ad.getTargetURL());
                        inAppSuccess = true;
                    } else {
                        inAppSuccess = false;
                        Error.handle(Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST,
                                "3006click through failed, url: " + context.ad.getTargetURL()
                                        + " was not a valid url.");

                        if (XappAds.getInstance().getXappViewManager().canCancel()) {
                            if (XappAds.getInstance().getAdDirector().session.adView != null) {
                                context.getResult().setCancellationDetails(
                                        "canceled from prompt state "
                                                + XappAds.getInstance().getAdDirector().session.ad.getPromptAudio()
                                                .getPosition()
                                                + " milliseconds into adAudio." + " with "
                                                + "target url: " + context.ad.getTargetURL()
                                                + " " + XappAds.getInstance().getAdDirector().session.getResult()
                                                                       .getCancellationDetails()); //populate results.
                            }
                            cancelState();
                        }
                    }
                    if (!inAppSuccess) {
                        return;
                    }
                }

                // After a click-through, or when there is no target URL, the ad is cancelled if
                // allowed. The details are prefixed to any earlier details before the canceled
                // flag and method are set.
                if (XappAds.getInstance().getXappViewManager().canCancel()) {
                    if (XappAds.getInstance().getAdDirector().session.adView != null) {
                        context.getResult().setCancellationDetails(
                                "canceled from prompt state "
                                        + XappAds.getInstance().getAdDirector().session.ad.getPromptAudio().getPosition()
                                        + " milliseconds into adAudio." + " with target url: "
                                        + context.ad.getTargetURL() + " " + XappAds.getInstance().getAdDirector().session
                                        .getResult().getCancellationDetails()); //populate results.
                    }
                    context.getResult().setCanceled(true);
                    context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                    cancelState();
                }
            }
        } else if (data.type == EventType.AUDIO_STARTED) {
            //Log an impression
            context.ad.loadTrackingPixel();

            // Remaining close time: 0 posts DrawClose now, a negative value shows the button
            // directly, and a positive value starts a timer for that many ms (5000 shows it after
            // 5 s).
            if (XappAds.getInstance().getXappViewManager().isCloseButtonEnabled()) {
                this.remainingMs = XappAds.getInstance().getXappViewManager().getCloseDelayMs();
                if (remainingMs == 0) {
                    (XappAds.getInstance().getNotificationCenter()).post(new EventData(EventType.DrawClose,
                            null));
                } else if (remainingMs < 0) {
                    XappAds.getInstance().getXappViewManager().showCloseButton(true);
                } else {
                    retryAdResponse(remainingMs).start();
                }

            }
        }
    }

    @Override
    public final void resume() {
        AppLog.debug(tag, "Requesting audio focus to play Ad.");

        // Focus is requested again on every resume. Without it, the ad ends the same way as in
        // play.
        if (!hasAudioFocus()) {
            registerConnectivityReceiver();
            return;
        }
        //If pause has been called before, then play/replay the audio.
        if (paused) {
            //Clear the flag to indicate that we are going to start up
            paused = false;
            //If the close button hasn't had time to run out the timer, restart it where it left off
            if (timerCanceled) {
                // Time left is the original remainingMs minus the prompt position, for example
                // 5000 - 1200 = 3800 ms. remainingMs is never reduced, because the position
                // already counts the audio that has played.
                retryAdResponse(remainingMs - context.ad.getPromptAudio().getPosition()).start();
            }

            if (introCuePlaying) {
                AppLog.debug(tag, "resuming intro cue");
                XappAds.getInstance().getDefaultResourceService().introCue.resume();
            } else {
                AppLog.debug(tag, "resuming prompt audio");
                context.ad.getPromptAudio().resume();
            }
            paused = false;
        }
    }

    @Override
    public final void stop() {
        // Setting finished makes a CloseTimer that still fires return without drawing the close
        // button.
        promptFinished = true;
        paused = true;
        if (introCuePlaying && context.ad.getIntroCueAudio() != null && context.ad.getIntroCueAudio().isPlaying()) {
            context.ad.getIntroCueAudio().stop();
        }
        if (context.ad.getPromptAudio().isPlaying()) {
            context.ad.getPromptAudio().stop();
        }
        if (closeTimer != null) {
            closeTimer.cancel();
        }

        // The request keeps the ad director's audio focus for the state that follows.
        if (hasAudioFocus()) {
        }
    }

    @Override
    public final void cancelState() {
        // Set first, so PromptAudioCallback ignores the completion that may follow stop and
        // IntroCueCallback clears the flag instead of starting the prompt.
        cancelled = true;
        if (introCuePlaying && context.ad.getIntroCueAudio() != null && context.ad.getIntroCueAudio().isPlaying()) {
            context.ad.getIntroCueAudio().stop();
        }
        context.ad.getPromptAudio().stop();
        promptFinished = true;
        XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


}
