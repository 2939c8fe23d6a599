package vallelin.sdk.state;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.Error;
import vallelin.sdk.util.AppLog;

/**
 * Runs the task of listening for the local recognizer.
 */
final class RecognitionStarter implements Runnable {

    /**
     * The listening state handling the event
     */
    final ListeningState listeningState;

    /**
     * Default constructor which stores the sending listening state for referencing when there is
     * error handling to be done
     *
     * @param ls listening state orchestrating the ASR
     */
    RecognitionStarter(ListeningState ls) {
        listeningState = ls;
    }

    @Override
    public final void run() {
        // The elapsed time covers initialize and startRecognition, or the failure path. It is
        // logged in both outcomes.
        long startTime = System.currentTimeMillis();
        // Throwable is caught so any failure, Errors included, is reported and cancels the ad
        // through the listening state instead of leaving the main handler's run.
        try {
            XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().initialize();

            //Start the listening state execution
            XappAds.getInstance().getVoiceRecognitionManager().getRecognizer().startRecognition();
        } catch (Throwable e) {
            //Failed to start recorder for some reason
            Error.handle(Error.ERROR_CODE_SPEECH_RECOGNITION, e);
            listeningState.handleRecognitionFailed();
        }

        AppLog.error(ListeningState.logTag, "ASR TIMER: " + (System.currentTimeMillis() - startTime));
    }
}
