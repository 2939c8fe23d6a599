/*
 * Turns notification-center events for a session into listener calls and call-recovery steps.
 * AD_ENDED goes to onAdResult or onAdFailed depending on the payload type, and AUDIO_STARTED
 * reports the session ad as started. CALL_ENDED starts a 500 ms UnloadTimer if the ad director is
 * in the Call state. Otherwise, for a connected call, it marks focus release as pending and then
 * resets the state manager when Bluetooth A2DP is on, or resumes the ad when it is not.
 */
package vallelin.sdk;

import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.state.StateType;

/**
 * Notification handler which will handle various event listeners
 * for the owning session manager
 */
final class NotificationHandler implements EventListener {
    final SessionManagerImpl owner;

    NotificationHandler(final SessionManagerImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(final String event, final Object arg) {
        final XappAdsEventHandler xappAdsEventHandler = XappAds.getInstance().getXappAdsEventHandler();
        final EventData ed = (EventData) arg;
        if (ed.type == EventType.AD_ENDED) {
            if (!(ed.payload instanceof AdResult)) {
                // Any payload that is not an AdResult is cast to Error, so a payload of another
                // type throws ClassCastException here.
                xappAdsEventHandler.listenerManager.onAdFailed((Error) ed.payload);
            } else {
                xappAdsEventHandler.listenerManager.onAdResult((AdResult) ed.payload);
            }
        } else if (ed.type == EventType.INCOMING_CALL || ed.type == EventType.OUTGOING_CALL) {
            // nothing to do while a call is starting
        } else if (ed.type == EventType.CALL_ENDED) {
            // The payload must be a Boolean; a null payload throws on unboxing.
            final boolean connected = (Boolean) ed.payload;
            if (XappAds.getInstance().getAdDirector().getCurrentState() == StateType.Call) {
                new UnloadTimer(xappAdsEventHandler).start();
            } else {
                if (connected) {
                    XappAds.getInstance().getAdDirector().focusReleasePending = true;
                    if (XappAds.getInstance().getAudioManager().isBluetoothA2dpOn()) {
                        XappAds.getInstance().getXappStateManager().reset();
                    } else {
                        XappAds.getInstance().getAdDirector().resumeAd();
                    }
                }
            }
        } else if (ed.type == EventType.AUDIO_STARTED) {
            xappAdsEventHandler.listenerManager.onAdStarted(XappAds.getInstance().getAdDirector().session.ad);
        }
    }
}
