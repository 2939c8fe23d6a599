package vallelin.sdk.state;

import java.util.TimerTask;

/**
 * Timer task for Voice Commands that do not get serviced in a certain amount of time
 */
final class TimeoutTask extends TimerTask {

    /**
     * The recognizing state canceled on timeout
     */
    final RecognizingState recognizingState;

    /**
     * Default constructor that stores the recognizing state
     * @param rs recognizingState object
     */
    TimeoutTask(RecognizingState rs) {
        recognizingState = rs;
    }

    @Override
    public final void run() {
        // Runs on the Timer's background thread, so cancelState is called off the main thread.
        recognizingState.cancelState();
    }
}
