/*
 * Runs after the action's handler audio finishes successfully and hands control to
 * ActionState.isNetworkAvailable, which carries out the recognized action.
 */
package vallelin.sdk.state;

import vallelin.sdk.callbacks.AdDirectorCallback;

final class ActionPlayCallback extends AdDirectorCallback {

    final ActionState actionState;

    ActionPlayCallback(ActionState actionState) {
        this.actionState = actionState;
    }

    @Override
    public void onSuccess(Void result) {
        actionState.isNetworkAvailable();
    }

}
