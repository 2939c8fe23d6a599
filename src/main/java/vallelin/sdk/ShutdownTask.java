/*
 * Lets a session manager's endSession run as a Runnable: each execution of run() calls it once.
 */
package vallelin.sdk;

/**
 * Runs the session manager's shutdown
 */
final class ShutdownTask implements Runnable {
    final SessionManagerImpl owner;

    ShutdownTask(final SessionManagerImpl manager) {
        this.owner = manager;
    }

    @Override
    public final void run() {
        owner.endSession();
    }
}
