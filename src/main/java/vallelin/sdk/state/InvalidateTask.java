package vallelin.sdk.state;

import vallelin.sdk.AdView;
import vallelin.sdk.XappAds;

/**
 * Invalidates, on the main thread, the ad view the session had when the task was made: by the time
 * the main thread runs it, the SDK's thread may have ended the ad and reset the session's view.
 */
final class InvalidateTask implements Runnable {

    /**
     * The acting recognizing state that is using the task
     */
    final RecognizingState recognizingState;

    /**
     * The ad view to invalidate
     */
    final AdView adView;

    /**
     * Default constructor that stores the recognition state and the session's ad view
     *
     * @param rs recognizing state using the task
     */
    InvalidateTask(RecognizingState rs) {
        recognizingState = rs;
        adView = XappAds.getInstance().getAdDirector().session.adView;
    }

    @Override
    public final void run() {
        //Invalidate the banner view
        adView.invalidate();
    }
}
