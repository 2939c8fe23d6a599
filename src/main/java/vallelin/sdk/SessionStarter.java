/*
 * Starts an SDK session. It stores the user data, using an empty UserData when null, and registers
 * one NotificationHandler with the notification center for ad-end, call and audio-start events. It
 * then asks the ad service to initialize with the static keys. From the reply it loads default
 * resources, stores the session key, sets autoplay from the debug flag, passes on the speech
 * config and reports onStarted to listeners. Any exception becomes an unspecified Error passed to
 * owner.handleError.
 */
package vallelin.sdk;

import android.location.Location;

import com.wordnik.client.model.InitializeReply;

import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventType;
import vallelin.sdk.model.UserData;
import vallelin.sdk.util.AppLog;

/**
 * Session starter task, sends service call to start session, initialize
 * helpers, etc.
 */
final class SessionStarter implements Runnable {
    final UserData userData;
    final Location location;
    final SessionManagerImpl owner;

    SessionStarter(final SessionManagerImpl owner, final UserData userData, final Location location) {
        this.owner = owner;
        this.userData = userData;
        this.location = location;
    }

    @Override
    public final void run() {
        try {
            AppLog.debug(owner.logTag, "XappAds: Done initializing, starting session");

            // use empty user data if the client passes in null
            final UserData nonNullUserData = userData == null ? new UserData() : userData;

            XappAds.getInstance().getUserDataManager().setUserData(nonNullUserData);

            // register for ad and call events
            final NotificationHandler handler = new NotificationHandler(owner);

            XappAds.getInstance().getNotificationCenter().addObserver(owner, EventType.AD_ENDED, handler);
            XappAds.getInstance().getNotificationCenter().addObserver(owner, EventType.INCOMING_CALL, handler);
            XappAds.getInstance().getNotificationCenter().addObserver(owner, EventType.OUTGOING_CALL, handler);
            XappAds.getInstance().getNotificationCenter().addObserver(owner, EventType.CALL_ENDED, handler);
            XappAds.getInstance().getNotificationCenter().addObserver(owner, EventType.AUDIO_STARTED, handler);

            // initialize receives the original userData, which may be null, and not the non-null
            // copy stored above.
            final InitializeReply reply = XappAds.getInstance().getAdService()
                    .initialize(SessionManagerImpl.apiKey, SessionManagerImpl.applicationKey, userData, location);

            // A null reply leaves started false, and the steps below then throw by
            // reply.getSessionKey() at the latest, which the outer catch reports.
            if (reply != null) {
                owner.started = true;
            }
            // load default resources on the background thread
            try {
                // True here means this task already runs on the worker thread and loads resources
                // inline; otherwise the load is posted there.
                if (owner.threadManager.isWorkerThread()) {
                    XappAds.getInstance().getDefaultResourceService().loadResources(reply);
                } else {
                    owner.threadManager.post(new ResourceInitTask(owner, reply));
                }
            } catch (final Error error) {
                owner.handleError(error);
            }

            owner.sessionKey = reply.getSessionKey();
            XappAds.getInstance().getXappStateManager().setAutoPlay(reply.getDebugEnabled());
            XappAds.getInstance().getVoiceRecognitionManager().setSpeechConfig(reply.getSpeechConfig());
            AppLog.debug(owner.logTag, "XappAds session started");
            // Reached only after every step above has completed without an exception.
            XappAds.getInstance().getListenerManager().onStarted();
        } catch (final Exception e) {
            e.printStackTrace();
            final Error error = Error.handle(Error.ERROR_CODE_UNSPECIFIED, e);
            owner.handleError(error);
        }
    }
}
