/*
 * Ad state of type Reset that ends a session: play restores the saved audio mode, posts AD_ENDED
 * with the session result, and resets the session; stop clears the director's recognition result
 * and the diagnostics' utterances.
 */
package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

/**
 * State that fires at the end of the life cycle of an interaction with an Ad.
 */
public class ResetState extends AdState {

    private boolean resetDone = false;

    private String tag = ResetState.class.getName();

    /**
     * Default constructor
     */
    public ResetState(AdSession context) {
        super(StateType.Reset, context);

    }

    @Override
    public final void onEvent(EventData data) {

    }

    @Override
    public final void play() {
        // A saved mode of -99 skips setMode, leaving the current mode as it is.
        if (XappAds.getInstance().getXappStateManager().getSavedAudioMode() != -99) {
            XappAds.getInstance().getAudioManager().setMode(XappAds.getInstance().getXappStateManager().getSavedAudioMode());
        }

        // PromptState sets initialized when audio focus is denied and posts its own AD_ENDED error
        // then, so this check prevents a second AD_ENDED.
        if (context.ad != null && !context.initialized) {
            (XappAds.getInstance().getNotificationCenter()).post(new EventData(EventType.AD_ENDED,
                    context.getResult()));
        }

        context.reset();
    }

    @Override
    public final boolean isPaused() {
        return true;
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    @Override
    public final void stop() {
        if (XappAds.getInstance().getAdDirector() != null && context.getDiagnostics() != null) {
            XappAds.getInstance().getAdDirector().recognitionResult = null;
            context.getDiagnostics().setMoreInfoUtterance("");
            context.getDiagnostics().setActionUtterance("");
        }
    }

}
