/*
 * Turns telephony call-state changes into SDK events and ad pauses. All state is static, so every
 * instance shares it. wasIdle and callWasStarted tell an incoming call (IDLE, RINGING, OFFHOOK)
 * from an outgoing one (IDLE, OFFHOOK). adPausedForCall carries whether an ad was paused on
 * OFFHOOK through to the CALL_ENDED event posted at the next IDLE. OffHookGuardTimer clears the
 * guard that makes OFFHOOK reports within two seconds of a handled one do nothing.
 */
package vallelin.sdk.listeners;

import android.media.AudioManager;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.state.CallState;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.NotificationController;

/**
 * This class is responsible for listening to the states of the phone and orchestrating the responses
 * to those phone states so that advertising works appropriately.
 */
public class PhoneCallStateListener extends PhoneStateListener {
    private static boolean callActive = false;
    /**
     * True only between a RINGING report and the next IDLE or handled OFFHOOK.
     */
    public static Boolean ringing = false;
    /**
     * Set by a handled OFFHOOK and cleared on RINGING and IDLE. IDLE posts CALL_ENDED only while
     * it is set, so a missed call (RINGING then IDLE) posts nothing.
     */
    private static boolean callWasStarted = false;
    /**
     * Set only by IDLE. Because RINGING clears it, answering an incoming call (RINGING then
     * OFFHOOK) does not also post OUTGOING_CALL. The state manager's setPhoneIdle writes it too.
     */
    public static boolean wasIdle = false;
    // Ignores repeated off hook events until the reset timer has finished
    static boolean offHookGuard = false;

    private static String logTag = PhoneCallStateListener.class.getName();

    /**
     * Indicates whether or not an ad was paused because a call was initiated
     */
    public static boolean adPausedForCall = false;

    /**
     * Shared by all instances, as is the guard it clears.
     */
    private static CountDownTimer resetTimer = new OffHookGuardTimer();

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AppLog.debug(logTag, "PLUGIN XAPP phone state listener. Call state has changed!!!!!!!!!!!!!-----!!!!!!!! "
                + state + "  :  " + incomingNumber);
        NotificationController notificationCenter = XappAds.getInstance().getNotificationCenter();
        switch (state) {
            // Example of an outgoing call: IDLE sets wasIdle, OFFHOOK posts OUTGOING_CALL and sets
            // callWasStarted, and the next IDLE posts CALL_ENDED if the ad director is active,
            // then clears both call flags.
            case TelephonyManager.CALL_STATE_IDLE:
                AppLog.verbose(PhoneCallStateListener.class.getName(), "IDLE");
                wasIdle = true;
                XappAds.getInstance().getXappStateManager().setPhoneIdle(true);
                ringing = false;
                if (callWasStarted) {
                    AppLog.debug(logTag, "Call ended, audio mode: " + XappAds.getInstance().getAudioManager().getMode());
                    // The flag is copied to the ad director before the post, whether or not the
                    // director is active, and only then reset.
                    XappAds.getInstance().getAdDirector().adPausedForCall = PhoneCallStateListener.adPausedForCall;
                    if (XappAds.getInstance().getAdDirector().isActive()) {
                        XappAds.getInstance().getNotificationCenter().post(
                                new EventData(EventType.CALL_ENDED, adPausedForCall));
                    }
                    adPausedForCall = false;
                }
                callWasStarted = false;
                break;

            // onCallStateChanged(CALL_STATE_RINGING)
            case TelephonyManager.CALL_STATE_RINGING:
                AppLog.verbose(PhoneCallStateListener.class.getName(), "RINGING");
                if (wasIdle && notificationCenter != null) {
                    AppLog.info(PhoneCallStateListener.class.getName(), "INCOMING_CALL");
                    XappAds.getInstance().getNotificationCenter().post(
                            new EventData(EventType.INCOMING_CALL, null));
                }
                wasIdle = false;
                XappAds.getInstance().getXappStateManager().setPhoneIdle(false);
                ringing = true;
                callWasStarted = false;
                break;

            // onCallStateChanged(CALL_STATE_OFFHOOK)
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!offHookGuard) {
                    AppLog.verbose(PhoneCallStateListener.class.getName(), "OFFHOOK: 1");
                    // An ad is paused only when the director is in a CallState that is not already
                    // paused and not itself in a call. Otherwise adPausedForCall is cleared, so a
                    // later CALL_ENDED carries false.
                    if (XappAds.getInstance().getAdDirector().currentState instanceof CallState &&
                            !XappAds.getInstance().getAdDirector().currentState.isPaused() &&
                            !((CallState) XappAds.getInstance().getAdDirector().currentState).callActive) {
                        adPausedForCall = true;
                    } else {
                        adPausedForCall = false;
                    }
                    if (adPausedForCall) {
                        XappAds.getInstance().getAdDirector().pauseAd();
                    }
                    // When the audio mode is MODE_IN_CALL, it is set to MODE_NORMAL and Bluetooth
                    // SCO audio is stopped; other modes are left alone.
                    if (XappAds.getInstance().getAudioManager().getMode() == AudioManager.MODE_IN_CALL) {
                        AppLog.debug(logTag, "Setting audioManager mode to MODE_NORMAL so phone calls will work.");
                        XappAds.getInstance().getAudioManager().setMode(AudioManager.MODE_NORMAL);
                        XappAds.getInstance().getAudioManager().stopBluetoothSco();
                    } else {
                        AppLog.debug(logTag, "Not setting audioManager mode to MODE_NORMAL so phone calls will work. Mode is not: MODE_IN_CALL.");
                    }
                    if (wasIdle && notificationCenter != null) {
                        AppLog.info(PhoneCallStateListener.class.getName(), "OUTGOING_CALL");
                        XappAds.getInstance().getNotificationCenter().post(
                                new EventData(EventType.OUTGOING_CALL, null));
                    }
                    wasIdle = false;
                    XappAds.getInstance().getXappStateManager().setPhoneIdle(false);
                    ringing = false;
                    callWasStarted = true;
                    // The guard goes up only after all the work above, and the timer drops it two
                    // seconds later. Repeated OFFHOOK reports in that window skip the whole block,
                    // including the pause decision.
                    resetTimer.start();
                    offHookGuard = true;
                }
                break;
            default: // unhandled states
                break;
        }
    }
}
