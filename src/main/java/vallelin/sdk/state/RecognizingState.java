package vallelin.sdk.state;

import java.util.Timer;
import java.util.TimerTask;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.service.HomophoneService;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.voice.RecognitionResult;

/**
 * Recognizing state which waits for the voice recognition result and matches it against the
 * ad's actions; during this time the user can cancel the RecognizingState via the close button.
 */
public class RecognizingState extends AdState {

    /**
     * Logging tag
     */
    private static final String logTag = RecognizingState.class.getName();

    /**
     * Timeout task for this state
     */
    private TimerTask timeoutTask;

    /**
     * Weather this recognition state is deferred and not transitioning for some reason
     */
    private boolean recognitionDeferred = false;

    /**
     * Weather there is a transition pending
     */
    private boolean pendingTransition = false;

    /**
     * The pending state to transition to
     */
    private StateType pendingState = null;

    /**
     * Timer for holding the active timeouts
     */
    Timer timeoutTimer = new Timer();

    /**
     * Default constructor that passes the active session and sets the state type to {@link StateType#Recognizing}
     * @param context session context of the ad
     */
    public RecognizingState(AdSession context) {
        super(StateType.Recognizing, context);
    }

    /**
     * Transitions to a new state.  If we are deferring transitions, the transition will occur upon
     * invocation of the resume method.
     *
     * @param state state to transition to
     */
    private void transitionTo(StateType state) {
        // While deferred, only the latest requested state is kept (last one wins), and resume
        // performs it. cancelState calls bypass this method and are never deferred.
        if (recognitionDeferred) {
            pendingTransition = true;
            pendingState = state;
        } else {
            XappAds.getInstance().getAdDirector().transitionTo(state);
        }
    }

    /**
     * Cancels the pending timeout task
     */
    private void registerConnectivityReceiver() {
        // Only the task is cancelled. The Timer stays alive, so play can schedule another task on
        // it.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    @Override
    public final boolean isPlaying() {
        // The inverse of isPaused: a deferred state reports no more info.
        return !recognitionDeferred;
    }

    @Override
    public final void play() {
        // Deferral is cleared, but a transition stored while paused is not reapplied here; only
        // resume does that.
        recognitionDeferred = false;
        //Handle the main thread drawing of the ad ready state
        if (XappAds.getInstance().getAdDirector().session.adView != null
                && XappAds.getInstance().getAdDirector().session.ad.getAdDisplayType()
                != AdDisplayType.AUDIO_ONLY && !XappAds.getInstance().getXappViewManager().isViewReady()) {
            //Invalidate the banner view
            XappAds.getInstance().getXappThreadManager().getMainHandler().post(new InvalidateTask(this));
        }

        //If a recognition has been completed, cause the event to be activated immediately on
        // invocation of play method post lookup
        if (XappAds.getInstance().getAdDirector().resultPending) {
            // A result that arrived before this state played is posted again once. The flag is
            // cleared first so it is not reposted.
            XappAds.getInstance().getAdDirector().resultPending = false;
            (XappAds.getInstance().getNotificationCenter()).post(XappAds.getInstance().getAdDirector().recognitionResult);
        }
        //Set a timer to kill this entire task if it takes to long ( e.g. the network is acting
        // super slow )
        registerConnectivityReceiver();
        timeoutTask = new TimeoutTask(this);
        // The timeout in ms comes from the recognizer config. Each play schedules a fresh task on
        // the same Timer, and on expiry TimeoutTask cancels the state.
        timeoutTimer.schedule(timeoutTask, XappAds.getInstance().getVoiceRecognitionManager().getSpeechConfig()
                .getMaxServerResponseTimeout().intValue());
    }

    @Override
    public final boolean isPaused() {
        return recognitionDeferred;
    }

    @Override
    public final void onEvent(EventData data) {
        if (data.type == EventType.RECOGNITION_SUCCEEDED) {
            //Set the director result to be the returned data from the speech to text
            RecognitionResult result = (RecognitionResult) data;
            XappAds.getInstance().getAdDirector().recognitionResult = result;
            //Cancel the timeout
            registerConnectivityReceiver();

            String firstSentence = null;
            //Grab only the first utterance
            if (result.sentences.length > 0) {
                firstSentence = result.sentences[0];
            } else {
                firstSentence = null;
            }

            if (firstSentence != null) {
                //Check each action's phrase, utterances and keyword against the recognized
                // phrases; the first matching action is taken.
                String[] phrases = result.sentences;
                int[] confidences = result.confidences;
                // For each action, the order is exact phrase, then utterances, then keyword. The
                // first action in getActions order that matches wins, and every check sees all
                // sentences with their confidences.
                for (AdAction action : context.ad.getActions()) {
                    ActionType aType = action.type;
                    AppLog.debug(logTag, "Testing phrases against action " + aType.name + " | "
                            + aType.phrase);
                    boolean match = false;
                    XappAds.getInstance().getHomophoneService();
                    match = match || HomophoneService.matchesExact(phrases, aType.phrase,
                            confidences);
                    if(!match) {
                        XappAds.getInstance().getHomophoneService();
                        match = HomophoneService.containsMatch(phrases, aType.utterances, confidences);
                    }
                    if(!match) {
                        XappAds.getInstance().getHomophoneService();
                        match = HomophoneService.matchesWord(phrases, aType.keyword,
                                confidences);
                    }

                    if (match) {
                        // The action and phrase are recorded before the transition so the Action
                        // state can read them.
                        context.setAction(action);
                        context.getResult().setActionPhrase(aType.phrase);
                        XappAds.getInstance().getAdDirector().session.getDiagnostics().setActionUttered(true);
                        transitionTo(StateType.Action);
                        return;
                    }
                }

                //No action matched; use the fail action
                context.setAction(new AdAction(ActionType.FAIL));
                transitionTo(StateType.Action);
            } else {
                context.setAction(new AdAction(ActionType.FAIL));
                transitionTo(StateType.Action);
            }
        } else if (data.type == EventType.RECOGNITION_FAILED) {
            AppLog.info(logTag, "Recognition Failed");
            // The payload is optional. When it is absent, the error message keeps its earlier
            // value.
            if (data.payload != null) {
                context.getResult().setErrorMessage(data.payload.toString());
            }
            context.setAction(new AdAction(ActionType.FAIL));
            transitionTo(StateType.Action);

        } else if (data.type == EventType.AdViewSwiped) {
            if (XappAds.getInstance().getXappViewManager().isSwipeEnabled()) {
                context.getResult().setCanceled(true);
                context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                context.getResult().setCancellationDetails("canceled from RecognizingState with "
                        + "swipe");
                cancelState();
            }
        } else if (data.type == EventType.LISTENING_TIMED_OUT) {
            AppLog.info(logTag, "Listening Timed Out");
            context.getResult().setCancellationDetails(
                    "canceled from RecognizingState LISTENING TIMED OUT");
            // This transition goes through the local transitionTo, so it waits while paused. Swipe
            // and close-tap cancels do not wait.
            transitionTo(StateType.Unloading);
        } else if(data.type == EventType.AdViewCancelTapped){
            if(context != null && context.adView != null && context.adView.isClose()){
                AppLog.debug(logTag, "Close button pressed, canceling ad");
                context.getResult().setCanceled(true);
                context.getResult().setCancellationMethod("CANCEL_TOUCHED");
                context.getResult().setCancellationDetails("canceled from RecognizingState");
                cancelState();
            }
        }
    }

    @Override
    public final boolean pause() {
        // Pausing also stops the default resource audio. The recognizer itself keeps running.
        recognitionDeferred = true;
        stopDefaultResource();

        return true;
    }

    @Override
    public final void resume() {
        // A transition held back while paused runs now. Deferral is cleared first so it is not
        // held again.
        if (recognitionDeferred && pendingTransition) {
            recognitionDeferred = false;
            transitionTo(pendingState);
        } else {
            recognitionDeferred = false;
        }
    }

    @Override
    public final void stop() {
        // Cancels the recognizer, then the timeout and its timer so none outlives this state.
        XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().cancelRecognition();
        //Cancel the timeout
        registerConnectivityReceiver();
        timeoutTimer.cancel();
    }
}
