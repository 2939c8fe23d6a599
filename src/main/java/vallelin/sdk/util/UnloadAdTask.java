package vallelin.sdk.util;

import vallelin.sdk.state.AdStateMachine;
import vallelin.sdk.state.StateType;

/**
 * Queued by UncaughtExceptionHandler after every uncaught exception to move the captured director into
 * Unloading.
 */
final class UnloadAdTask implements Runnable {
    final UncaughtExceptionHandler owner;
    final AdStateMachine adDirector;

    UnloadAdTask(UncaughtExceptionHandler uncaughtHandler, AdStateMachine adStateMachine) {
        owner = uncaughtHandler;
        adDirector = adStateMachine;
    }

    @Override
    public final void run() {
        adDirector.transitionTo(StateType.Unloading);
    }
}
