package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.AdDirectorCallback;
import vallelin.sdk.model.AdCategory;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;

/**
 * Receive a callback from the prompt audio on playback end.
 */
final class PromptAudioCallback extends AdDirectorCallback {

    /**
     * Prompt state where the audio callback is occurring
     */
    final PromptState promptState;

    /**
     * Default constructor for the PromptAudioCallback which stores the recieving {@link PromptState}
     * to be referenced later during the process
     *
     * @param ps prompt state calling the callback
     */
    PromptAudioCallback(PromptState ps) {
        promptState = ps;
    }

    @Override
    public final void onSuccess(Void that) {
        // After a cancel the state has already moved to Unloading, so completion must not
        // transition again.
        if (promptState.cancelled) {
            return;
        }

        // Branding ads have no listening step: the flags are set, AD_ENDED is posted with the
        // result, and the state moves to Unloading. Other ads go on to Listening.
        if (promptState.context.ad.getAdType() == AdCategory.BRANDING) {
            AppLog.debug(promptState.tag, "Branding ad, shutting down");
            promptState.paused = true;
            promptState.promptFinished = true;

            (XappAds.getInstance().getNotificationCenter()).post(new EventData(
                    EventType.AD_ENDED, promptState.context.getResult()));

            XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
        } else {
            AppLog.debug(promptState.tag, "Change to listening");
            (XappAds.getInstance().getAdDirector()).transitionTo(StateType.Listening);

        }
    }
}
