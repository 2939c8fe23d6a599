/*
 * Turns Android audio focus changes into pauses and resumes of the AdStateMachine's current state.
 * Every change is ignored while the current state is a CallState with a call in progress, and each
 * handled case is also skipped while audioFocusOverride is set. Transient loss pauses the state
 * and records in resumeOnFocus whether to resume. Gain unloads a Call state, then resumes either
 * unconditionally when focusReleasePending is set or only a state that was paused by the loss.
 * Permanent loss pauses, abandons focus and recomputes resumeOnFocus.
 */
package vallelin.sdk.state;

import android.media.AudioManager;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AdStateMachine machine;

    AudioFocusListener(AdStateMachine machine) {
        this.machine = machine;
    }


    /** Handles updates from audio focus. */
    @Override
    public void onAudioFocusChange(int focusChange) {

        // Focus changes are ignored while a call is active
        if (!(machine.currentState.getState() == StateType.Call && ((CallState) machine.currentState).callActive)) {
            // Reaching here means the state is not Call or its call is not active; the CallState
            // cast in the test is evaluated only after the type check has passed, since &&
            // short-circuits.
            String audioFocusString = "";

            //Log focus state
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                audioFocusString = "AUDIOFOCUS_GAIN";
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                audioFocusString = "AUDIOFOCUS_GAIN_TRANSIENT";
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                audioFocusString = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
                audioFocusString = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioFocusString = "AUDIOFOCUS_LOSS";
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                audioFocusString = "AUDIOFOCUS_LOSS_TRANSIENT";
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                audioFocusString = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
            }


            // Codes not matched above are logged with an empty name; CAN_DUCK loss and the
            // GAIN_TRANSIENT variants are only logged and cause no pause or resume.
            AppLog.debug(AdStateMachine.TAG, "AUDIOFOCUS change: " + focusChange + " : " + audioFocusString);

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                if (machine.audioFocusOverride) {
                    AppLog.debug(AdStateMachine.TAG, "Ignoring audio focus request, googleASR request");
                } else {
                    AppLog.info(AdStateMachine.TAG, "AUDIOFOCUS_LOSS_TRANSIENT - Pause: " + machine.currentState.getState());
                    // Worked example: a playing state reports isPaused false, so resumeOnFocus
                    // becomes true before pauseAd; a state that is already paused gets false and
                    // is not resumed on the next gain.
                    if (!machine.currentState.isPaused()) {
                        machine.resumeOnFocus = true;
                    } else {
                        machine.resumeOnFocus = false;
                    }

                    AppLog.debug(AdStateMachine.TAG, "Pausing state: " + machine.currentState.state + ". Resume: " + machine.resumeOnFocus);
                    machine.pauseAd();
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                AppLog.info(AdStateMachine.TAG, "AUDIOFOCUS_GAIN - state: " + machine.currentState.getState() +
                        ". Resume: " + machine.resumeOnFocus +
                        ". A2DP: " + XappAds.getInstance().getAudioManager().isBluetoothA2dpOn() +
                        ". Host audio Mode: " + XappAds.getInstance().getXappStateManager().getSavedAudioMode() +
                        ". Audio Mode: " + XappAds.getInstance().getAudioManager().getMode());

                if (machine.audioFocusOverride) {
                    // Ignore while Google ASR is active
                } else {
                    machine.focusLost = true;
                    // In a Call state without an active call, regaining focus unloads the ad, and
                    // the resume logic below then runs against the new Unloading state.
                    if (machine.currentState.getState() == StateType.Call) {
                        machine.transitionTo(StateType.Unloading);
                    }

                    // focusReleasePending takes precedence: resumeAd is called regardless of
                    // resumeOnFocus, and resumeOnFocus is left unchanged.
                    if (machine.focusReleasePending) {
                        machine.resumeAd();
                        machine.focusReleasePending = false;
                    } else {
                        if (machine.resumeOnFocus && machine.currentState.isPaused()) {
                            AppLog.debug(AdStateMachine.TAG, "Resuming state: " + machine.currentState);
                            machine.currentState.resume();
                        }
                        // Cleared so that a later gain without a new loss does not resume again.
                        machine.resumeOnFocus = false;
                    }
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                AppLog.info(AdStateMachine.TAG, "AUDIOFOCUS_LOSS: " + machine.currentState.getState());

                if (machine.audioFocusOverride) {
                    // Ignore while Google ASR is active
                } else {
                    AudioManager audioManager = XappAds.getInstance().getAudioManager();

                    // The state is paused before focus is abandoned; abandonAudioFocus unregisters
                    // this listener, so no gain arrives until focus is requested again.
                    machine.pauseAd();


                    XappAds.getInstance().getAudioManager().abandonAudioFocus(machine.audioFocusListener);
                    machine.focusLost = false;

                    // Unlike the transient case, this reads isPaused after pauseAd, so it reflects
                    // the outcome of the pause; states whose isPaused is always false, such as
                    // ActionState, still end with resumeOnFocus true.
                    if (!machine.currentState.isPaused()) {
                        machine.resumeOnFocus = true;
                    } else {
                        machine.resumeOnFocus = false;
                    }
                }

            }
        }

    }
}
