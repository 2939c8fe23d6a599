/*
 * Carries one state change, as old and new StateType, for one listener; AdStateMachine posts one
 * per registered listener on each transition, and run reads the owner's session and the director's
 * current result.
 */
package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.listeners.SdkEventListener;

final class StateChangeRunnable implements Runnable {


    final AdStateMachine owner;
    final SdkEventListener listener;
    final StateType oldState;
    final StateType newState;

    StateChangeRunnable(AdStateMachine owner, SdkEventListener listener, StateType oldState, StateType newState) {
        this.owner = owner;
        this.listener = listener;
        this.oldState = oldState;
        this.newState = newState;
    }

    @Override
    public void run() {

        AdSession session = owner.session;

        XappAds.getInstance().getAdDirector().session.getResult();

    }
}
