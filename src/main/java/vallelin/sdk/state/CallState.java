/*
 * Places the phone call for a CALL action. play dials currentAction.text with an ACTION_CALL
 * intent and sets callActive, which AudioFocusListener checks in order to ignore focus changes
 * during the call. Leaving the state clears callActive. When swiping is enabled, a swipe on the ad
 * view cancels the state, while pause and resume leave the call running.
 */
package vallelin.sdk.state;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;

public class CallState extends AdState {

    private static final String TAG = CallState.class.getName();

    // Provides access to audio manager service
    private AudioManager audioManager;

    // The phone number associated with a call action.
    private String phoneNumber;

    private boolean pauseRequested = false;

    private boolean hangUpPending = false;

    // Set to true once the call has been started by this state.
    public boolean callActive = false;

    public CallState(AdSession session) {
        super(StateType.Call, session);
    }

    @Override
    public void play() {
        if (!XappAds.getInstance().getXappStateManager().isShuttingDown()) {
            audioManager = XappAds.getInstance().getAudioManager();
            phoneNumber = context.currentAction.text;
            // Worked example: a text of " 12345 " is trimmed into the URI tel:12345. A null text,
            // or an ACTION_CALL start that throws, fails inside transitionTo, whose catch cancels
            // the ad.
            String uri = "tel:" + phoneNumber.trim();

            Intent intent = new Intent(Intent.ACTION_CALL);

            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri));
            XappAds.getInstance().getApplicationContext().startActivity(intent);
            // Set only after startActivity returns, so a failed start leaves it false.
            callActive = true;

        }
    }

    @Override
    public void onEvent(EventData data) {
        if (data.type == EventType.AdViewSwiped) {
            // If a swipe closes the ad view then we should cancel the call state.
            if (XappAds.getInstance().getXappViewManager().isSwipeEnabled()) {
                cancelState();
            }
        }
    }

    @Override
    public void stop() {
        // Cleared on every exit, so later focus changes are handled normally again.
        callActive = false;
        if (XappAds.getInstance().getXappStateManager().isShuttingDown()) {
        }

    }

    @Override
    public boolean isPaused() {

        // Returns false in both cases; when no call is active it also writes a cancel-coded entry
        // to the log service.
        if (!callActive) {

            AppLog.info(TAG, "call state: isPaused was called, return false always.");
            XappAds.getInstance().getLogglyService().log(TAG, "136", vallelin.sdk.model.Error.ERROR_CODE_CANCEL, "Device currently in an active phone call.  call state was paused.");
        }

        return false;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean pause() {
        AppLog.debug(TAG, "Pause call state.");
        // Only recorded; the call itself continues and true is reported to pauseAd.
        pauseRequested = true;
        return true;
    }

    @Override
    public void resume() {
        AppLog.debug(TAG, "Resuming call state, unloading.");
    }


}
