package vallelin.sdk.state;

import vallelin.sdk.callbacks.AdDirectorCallback;
import vallelin.sdk.model.AdDisplayType;

/**
 * Receive a callback from the intro cue.
 */
final class IntroCueCallback extends AdDirectorCallback {

    /**
     * Prompt state utilizing this callback
     */
    final PromptState promptState;

    /**
     * Default constructor which stores the prompt state for referencing itself later. After the
     * completion event for the intro cue it will begin playing the audio prompt for the
     * {@link PromptState}
     * @param ps prompt state using this callback
     */
    IntroCueCallback(PromptState ps) {
        promptState = ps;
    }

    @Override
    public final void onSuccess(Void that) {
        // Acts only for audio-only ads or while a view still exists. Otherwise the prompt is never
        // started from here.
        if (promptState.context.ad.getAdDisplayType() == AdDisplayType.AUDIO_ONLY
                || promptState.context.adView != null) {
            // The cancelled flag is consumed here, so a later prompt completion is handled
            // normally. The prompt is skipped for this run.
            if (promptState.cancelled) {
                //The state was canceled; reset the cancel flag.
                promptState.cancelled = false;
            } else {
                //Play the prompt audio now that the intro cue has finished
                promptState.introCuePlaying = false;
                promptState.context.ad.getPromptAudio().play(false, promptState.promptAudioCallback);
                promptState.paused = false;
            }
        }
    }
}
