/*
 * Drives one ad through its states. transitionTo stops the current AdState, builds a fresh state
 * object for the requested StateType over the shared AdSession, plays it, and then queues a change
 * notice for each registered SdkEventListener on the main handler. Recognition, speech, audio and
 * ad-view events from the notification center reach the current state through a single
 * StateEventCallback, and AudioFocusListener pauses and resumes that state using the flags kept
 * here. Any exception during a transition, including an unknown state type, ends in cancelAd,
 * which records the cancellation in the session result and removes the ad from the queue.
 */
package vallelin.sdk.state;

import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;

import vallelin.sdk.Advertisement;
import vallelin.sdk.AdvertisementList;
import vallelin.sdk.XappAds;
import vallelin.sdk.listeners.SdkEventListener;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.LogHelper;
import vallelin.sdk.util.SdkException;
import vallelin.sdk.voice.RecognitionResult;

public class AdStateMachine {

    static final String TAG = AdStateMachine.class.getName();

    /**
     * Represents the current state of an ad.
     */
    public AdState currentState;

    /**
     * Set by AudioFocusListener when focus is lost while the state reports not paused, and read on
     * the next focus gain to decide whether to resume.
     */
    boolean resumeOnFocus = false;
    /**
     * While true, AudioFocusListener ignores focus loss and gain and leaves the current state
     * untouched.
     */
    public boolean audioFocusOverride = false;

    public RecognitionResult recognitionResult = null;

    public boolean resultPending = false;

    public AdvertisementList queue = new AdvertisementList();

    public ArrayList<SdkEventListener> eventListeners = new ArrayList<SdkEventListener>();

    /**
     * Set true on focus gain and false on permanent focus loss by AudioFocusListener.
     */
    boolean focusLost = false;

    /**
     * Whether the ad was paused for a phone call, handed over by PhoneCallStateListener when the call ends.
     */
    public boolean adPausedForCall = false;

    /**
     * Handles audio focus changes.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    /**
     * When set, the next focus gain calls resumeAd unconditionally and clears this flag.
     */
    public boolean focusReleasePending = false;


    /**
     * The current ad session.
     */
    public AdSession session = new AdSession();

    public AdStateMachine() {

        // Entering Reset first ensures currentState is non-null before the observers below can
        // forward events to it; on this first call oldState is null.
        this.transitionTo(StateType.Reset);


        // A single callback instance serves all nine event types registered below.
        StateEventCallback listener = new StateEventCallback(this);

        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.RECOGNITION_FAILED, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.RECOGNITION_STARTED, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.RECOGNITION_SUCCEEDED, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.LISTENING_TIMED_OUT, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.SPEECH_ENDED, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AdViewSwiped, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AdViewTapped, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AdViewCancelTapped, listener);
        XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AUDIO_STARTED, listener);
    }

    /**
     * Each listener gets its own runnable, which is queued rather than run inline, so listeners
     * are notified after transitionTo has returned, on the handler's thread.
     */
    private void postStateChange(final StateType oldState, final StateType newState) {
        for (final SdkEventListener listener : this.eventListeners) {
            Handler handler = XappAds.getInstance().getXappThreadManager().getMainHandler();

            handler.post(new StateChangeRunnable(this, listener, oldState, newState));

        }
    }

    /**
     * Worked order: leaving Prompt for Action calls PromptState.stop(), creates a new ActionState,
     * runs its play(), then posts (Prompt, Action). If play() itself calls transitionTo on this
     * same machine, for example to Unloading, that nested call posts (Action, Unloading) first, so
     * listeners receive it before (Prompt, Action).
     */
    public final void transitionTo(StateType newState) {

        try {

            StateType oldState = null;
            if (currentState != null) {
                oldState = currentState.getState();
            }

            if (currentState != null) {
                // The old state is stopped while it is still currentState, before the new state is
                // created.
                currentState.stop();
            }

            // Every branch creates a new object, so per-state fields such as CallState.callActive
            // start from their defaults.
            switch (newState) {
                case Action:
                    currentState = new ActionState(session);
                    break;
                case Call:
                    currentState = new CallState(session);
                    break;
                case Listening:
                    currentState = new ListeningState(session);
                    break;
                case Prompt:
                    currentState = new PromptState(session);
                    break;
                case Recognizing:
                    currentState = new RecognizingState(session);
                    break;
                case Reset:
                    currentState = new ResetState(session);
                    break;
                case TellMeMore:
                    currentState = new TellMeMoreState(session);
                    break;
                case Unloading:
                    currentState = new UnloadingState(session);
                    break;
                case CustomAction:
                    currentState = new CustomActionState(session);
                    break;
                default:
                    XappAds.getInstance().getLogglyService().log(AdStateMachine.class.getName(), "237", vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, "Internal logic error. No handler for state: " + newState.toString());

                    String message = "No handler for state: " + newState.toString();
                    // The thrown SdkException is caught below like any other failure and ends in
                    // cancelAd.
                    SdkException exception = new SdkException(message);
                    LogHelper.logError(AdStateMachine.class, message);
                    throw exception;

            }

            // currentState already points at the new state here, so events and focus changes that
            // arrive during play() reach it.
            currentState.play();
            postStateChange(oldState, newState);


        } catch (Exception e) {
            LogHelper.logException(AdStateMachine.class, e);
            // Any failure in stop, construction or play ends the ad through the ad director's
            // cancelAd.
            XappAds.getInstance().getAdDirector().cancelAd();
        }
    }

    /**
     * Pauses the current state if it is playing. (e.g. audio)
     */
    public final boolean pauseAd() {
        AppLog.debug(TAG, "Pause advertisement");


        // Returns whatever the state reports; ActionState returns false and CallState returns
        // true.
        return currentState.pause();
    }

    /**
     * Resume the current state if it is playing.
     */
    public final void resumeAd() {

        AppLog.debug(TAG, "Resume advertisement");
        currentState.resume();
    }

    /**
     * Cancels the current state if it is active.
     */
    public final void cancelAd() {

        // Nothing is done when no ad is loaded.
        Advertisement ad = session.ad;

        if (ad != null) {

            // The error message and ERROR_CODE_CANCEL are written first, then the canceled flag
            // and the CANCEL_PROGRAMMATIC method, all on the session result.
            if (XappAds.getInstance().getAdDirector().session != null && XappAds.getInstance().getAdDirector().session.getResult() != null) {
                XappAds.getInstance().getAdDirector().session.getResult().setErrorMessage("Advertisement cancel requested. ");
                XappAds.getInstance().getAdDirector().session.getResult().setErrorCode(vallelin.sdk.model.Error.ERROR_CODE_CANCEL);
            }

            session.getResult().setCanceled(true);
            session.getResult().setCancellationMethod("CANCEL_PROGRAMMATIC");
            // The current state's own cancelState runs before the ad is removed from the queue.
            currentState.cancelState();
            queue.remove(ad);
        }

    }

    /**
     * Determines if the state machine has an initialized state that is not Reset
     *
     * @deprecated
     */
    @Deprecated
    public final boolean isActive() {
        // Only the Reset state counts as inactive.
        if (currentState.getState() == StateType.Reset) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets the current {@link StateType} of the state machine.
     *
     * @return Returns the {@link StateType} of the current state.
     */
    public final StateType getCurrentState() {
        // Reads the state field directly; currentState is set from construction on, because the
        // constructor enters Reset.
        return currentState.state;
    }
}
