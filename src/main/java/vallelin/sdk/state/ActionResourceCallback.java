/*
 * Continues ActionState after the success cue by calling registerConnectivityReceiver on both
 * success and error, so the action still runs when the cue fails to play.
 */
package vallelin.sdk.state;

import vallelin.sdk.callbacks.AdDirectorCallback;
import vallelin.sdk.model.Error;

final class ActionResourceCallback extends AdDirectorCallback {

    final ActionState actionState;

    ActionResourceCallback(ActionState actionState) {
        this.actionState = actionState;
    }

    @Override
    public void onSuccess(Void result) {
        actionState.registerConnectivityReceiver();
    }

    @Override
    public void onError(Error error) {
        actionState.registerConnectivityReceiver();
    }
}
