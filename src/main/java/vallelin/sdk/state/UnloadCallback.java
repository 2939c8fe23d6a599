/*
 * Used after the failure cue in ActionState; when the cue succeeds it moves the ad director to the
 * Unloading state.
 */
package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.AdDirectorCallback;

final class UnloadCallback extends AdDirectorCallback {

    final ActionState actionState;

    UnloadCallback(ActionState actionState) {
        this.actionState = actionState;
    }



    @Override
    public void onSuccess(Void result) {
        XappAds.getInstance().getAdDirector().transitionTo(StateType.Unloading);
    }
}
