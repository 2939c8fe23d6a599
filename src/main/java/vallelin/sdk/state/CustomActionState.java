/*
 * Ad state of type CustomAction that always reports playing and never paused, and does nothing on
 * events, play or stop.
 */
package vallelin.sdk.state;

import vallelin.sdk.model.EventData;

/**
 * State used for custom actions.
 */
public class CustomActionState extends AdState {
    private String tag = CustomActionState.class.getName();

    public CustomActionState(AdSession context) {
        super(StateType.CustomAction, context);

    }

    /**
     * Fixed true even though play starts nothing, so the state reads as active while it is
     * current.
     */
    @Override
    public final boolean isPlaying() {
        return true;
    }

    @Override
    public final void onEvent(EventData e) {

    }

    @Override
    public final boolean isPaused() {
        return false;
    }

    @Override
    public final void play() {
    }

    @Override
    public final void stop() {
    }
}
