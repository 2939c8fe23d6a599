package vallelin.sdk.state;

import vallelin.sdk.XappAds;

/**
 * Invalidates the ad view of the current session on the main thread.
 */
final class InvalidateTask implements Runnable {

    /**
     * The acting recognizing state that is using the task
     */
    final RecognizingState recognizingState;

    /**
     * Default constructor that stores the recognition state
     *
     * @param rs recognizing state using the task
     */
    InvalidateTask(RecognizingState rs) {
        recognizingState = rs;
    }

    @Override
    public final void run() {
        //Invalidate the banner view
        XappAds.getInstance().getAdDirector().session.adView.invalidate();
    }
}
