package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;

/**
 * State which handles listening to the user for input during an ad interaction.
 */
public class ListeningState extends AdState {

    /**
     * String tag to identify the source for logging system
     */
    static final String logTag = ListeningState.class.getName();
    /**
     * Whether listening was paused from outside the state; resuming then cancels the ad.
     */
    private boolean paused = false;

    /**
     * Base constructor for the {@link ListeningState} passes the session and {@link StateType}
     * to the {@link AdState} to be kept as a member variable.
     *
     * @param context session for interacting within/with the {@link AdState}
     */
    public ListeningState(AdSession context) {
        super(StateType.Listening, context);
    }

    /**
     * Handles a failed recognition by canceling the ad.
     */
    final void handleRecognitionFailed() {
        // Package-private so RecognitionStarter can reach it from the main handler when starting
        // the recognizer throws. Cancelling here sets no cancellation method or details on the
        // result.
        AppLog.debug(logTag, "Recognition Failed, canceling ad");
        cancelState();
    }

    @Override
    public final void play() {
        // Recognition is only started when the ad director holds or is granted the audio focus.
        // Otherwise play does nothing and leaves the paused flag as it was.
        if (hasAudioFocus()) {
            XappAds.getInstance().getXappThreadManager().getMainHandler().post(new RecognitionStarter(this));
            // Cleared right after posting, so isPaused reads false before the recognizer has
            // actually been initialized and started.
            paused = false;
        }
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void onEvent(EventData e) {
        // Null events are ignored. Unlisted event types fall through with no effect.
        if (e != null) {
            if (e.type == EventType.LISTENING_TIMED_OUT) {
                AppLog.info(logTag, "Listening Timed Out");

                // A listening timeout moves straight to Unloading and records no cancellation
                // fields.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
            } else if (e.type == EventType.SPEECH_ENDED) {
                // The default busy cue is started before the transition, so it plays while the
                // Recognizing state waits.
                XappAds.getInstance().getDefaultResourceService().busyCue.play(true, null);
                //Transition the active state to the recognizing state so the app can wait for the voice recognition server to return.
                XappAds.getInstance().getAdDirector().transitionTo(StateType.Recognizing);
            } else if (e.type == EventType.AdViewSwiped) {
                // A swipe counts only when swiping is enabled. The result fields are filled before
                // cancelState so the cancellation is recorded before the state changes.
                if (XappAds.getInstance().getXappViewManager().isSwipeEnabled()) {
                    context.getResult().setCanceled(true);
                    context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                    context.getResult().setCancellationDetails("canceled from ListeningState with swipe");
                    cancelState();
                }
            } else if (e.type == EventType.RECOGNITION_FAILED) {
                handleRecognitionFailed();
            }else if(e.type == EventType.AdViewCancelTapped){
                // A cancel tap only counts when the view reports its close control is showing.
                // Context and view are null-checked first.
                if(context != null && context.adView != null && context.adView.isClose()){
                    AppLog.debug(logTag, "Close button pressed, canceling ad");
                    context.getResult().setCanceled(true);
                    context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                    context.getResult().setCancellationDetails("canceled from ListeningState");
                    cancelState();
                }
            }
        }
    }

    @Override
    public final boolean isPlaying() {
        return true;
    }

    @Override
    public final boolean pause() {
        boolean pauseState = true;
        // A positive pause count absorbs this pause: the count drops by one (2 becomes 1), the
        // recognizer keeps listening, and false is returned. Only at zero is listening stopped and
        // paused set.
        if (XappAds.getInstance().getXappViewManager().getPauseCount() > 0) {
            //Consume one pending pause without stopping the recognizer
            XappAds.getInstance().getXappViewManager().setPauseCount(XappAds.getInstance().getXappViewManager().getPauseCount() - 1);
            pauseState = false;
        } else {
            AppLog.debug(logTag, "Pausing listening state, resume cancels it.");

            XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().stopListening();
            paused = true;
        }

        return pauseState;
    }

    @Override
    public final void resume() {
        // A resume after a real pause never restarts listening; it always cancels the ad. The
        // error message is only set if the recognizer is still listening.
        if (paused) {
            if (XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().isListening()) {
                XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().stopListening();
                context.getResult().setErrorMessage(
                        "LISTENING STATE CANCELED DUE TO OUTSIDE AUDIO REQUEST");
                context.getResult().setCancellationDetails("canceled from ListeningState");
            }
            AppLog.debug(logTag, "Canceling ad from listening state.");
            // Cleared before cancelState, so a second resume does nothing.
            paused = false;
            cancelState();
        }
    }

    @Override
    public final void stop() {

    }
}
