/*
 * Forwards each notification-center event the state machine observes to whichever state is current
 * at delivery time, after casting the payload to EventData.
 */
package vallelin.sdk.state;

import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.EventData;

final class StateEventCallback implements EventListener {

    final AdStateMachine machine;

    StateEventCallback(AdStateMachine machine) {
        this.machine = machine;
    }

    @Override
    public void onEvent(String event, Object data) {

        EventData convertedData = (EventData) data;
        machine.currentState.onEvent(convertedData);

    }
}
