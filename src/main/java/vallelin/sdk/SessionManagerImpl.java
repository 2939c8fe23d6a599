/*
 * Starts and ends an ad session. startSession checks its arguments, registers the listener and a
 * phone-state receiver, stores the keys in static fields and posts a SessionStarter to the worker
 * thread. Failures are routed through handleError, which clears started, unregisters the receiver
 * and notifies listeners. endSession reposts itself to the worker thread when called from another
 * thread, then ends the session on the ad service and tears down XappAds.
 */
package vallelin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import vallelin.sdk.managers.AdSessionManager;
import vallelin.sdk.managers.ThreadHandlerManager;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.UserData;
import vallelin.sdk.util.AppLog;

public final class SessionManagerImpl implements AdSessionManager {
    String sessionKey;
    String logTag = "XAPPSessionManager";
    /**
     * True while phoneStateReceiver is registered. unregisterPhoneReceiver clears it first, so a
     * later start registers the receiver again.
     */
    Boolean initialized = false;

    TelephonyManager telephonyManager;
    ThreadHandlerManager threadManager;

    boolean terminating;
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);
    boolean started = false;
    /**
     * Static, so the keys are shared across instances and persist into a new SessionManagerImpl
     * until endSession nulls them.
     */
    static String apiKey;
    static String applicationKey;

    public SessionManagerImpl(ThreadHandlerManager threadHandlerManager) {
        this.threadManager = threadHandlerManager;
    }

    /**
     * Returns the required permissions the context lacks, in listed order. For example, if A and B
     * are required and only B is granted, the result is [A]. An empty array means all are granted.
     */
    private static String[] getUngrantedPermissions(Context context) {
        String[] permissions = XappAds.getInstance().getXappStateManager().getRequiredPermissions();
        ArrayList<String> permList = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permList.add(permission);
            }
        }

        return permList.toArray(new String[permList.size()]);
    }

    private void unregisterPhoneReceiver() {
        this.initialized = false;
        // handleError reaches this even when a start failed before registering, so the exception
        // for an unregistered receiver is expected and ignored.
        try {
            if (XappAds.getInstance().getApplicationContext() != null)
                XappAds.getInstance().getApplicationContext().unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing, it wasnt registered
        }
    }

    @Override
    public final String getAppKey() {
        return (applicationKey != null) ? applicationKey : "<NONE>";
    }

    @Override
    public final void startSession(String apiKey, String applicationKey, UserData userData, Location location, Context context, XappAdsListener listener) {
        try {
            // The throw lands in the catch below, which reports it through handleError.
            if (Build.VERSION.SDK_INT < 9) {
                XappAds.getInstance().getLogglyService().log(logTag, "362", Error.ERROR_CODE_SESSION_START, "This version of Android is not supported for Ad Playback, please use 2.3 and above. ");
                throw new RuntimeException("ERROR: XAPPads is not compatible with android: " + Build.VERSION.SDK_INT);
            }
            if (listener == null) {
                XappAds.getInstance().getLogglyService().log(logTag, "376", Error.ERROR_CODE_SESSION_START_INVALID_REQUEST, "XappAds failed to start due to invalid parameter. listener was null on XappAds.start(...");
                throw new RuntimeException("Error: listener must be XappAdsListener.");
            }
            // Added before the context and key checks, so this listener is already registered when
            // handleError reports one of their failures.
            XappAds.getInstance().getListenerManager().addListener(listener);
            if (context == null) {
                AppLog.debug(logTag, "ERROR called start with null Application Context.");
                throw new RuntimeException("Error: Application Context must not be null.");
            } else {
                if (applicationKey == null) {
                    // A missing key is reported with 3004 and the start is abandoned.
                    handleError(Error.handle(Error.ERROR_CODE_SESSION_START_INVALID_REQUEST, "XappAds failed to start due to invalid parameter.  invalid applicationKey"));
                    return;
                } else if (apiKey == null) {
                    handleError(Error.handle(Error.ERROR_CODE_SESSION_START_INVALID_REQUEST, "XappAds failed to start due to invalid parameter.  invalid apiKey"));
                    return;
                } else {
                    // Any ungranted required permission aborts the start with a message listing
                    // all of them.
                    String[] permissions = getUngrantedPermissions(context);
                    if (permissions.length > 0) {
                        throw new RuntimeException("Error:  The following required permissions have not been granted by the application: " + Arrays.toString(permissions));
                    }
                }
            }
            // Replaced with an empty UserData so SessionStarter always receives an object.
            if (userData == null) {
                userData = new UserData();
            }
            terminating = false;
            // Stored only after every check passes, so a rejected start leaves the previous keys
            // untouched.
            SessionManagerImpl.apiKey = apiKey;
            SessionManagerImpl.applicationKey = applicationKey;
            // A repeated start skips registering the receiver again, but it still stores the new
            // keys and posts a fresh SessionStarter.
            if (this.initialized) {
                AppLog.info(logTag, "XappAds was already initialized.");
            } else {
                AppLog.info(logTag, "XappAds starting.");
                context.registerReceiver(this.phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                AppLog.info(logTag, "XappAds registered phone call receiver.");
                this.initialized = true;
            }

            SessionStarter sessionStarter = new SessionStarter(this, userData, location);

            // Session setup continues on the worker thread; this method returns before it
            // finishes.
            this.threadManager.post(sessionStarter);
        } catch (Throwable unknownError) {
            handleError(Error.handle(Error.ERROR_CODE_SESSION_START, unknownError, unknownError.getLocalizedMessage()));
        }
    }

    final void handleError(Error error) {
        this.started = false;
        unregisterPhoneReceiver();
        XappAds.getInstance().getListenerManager().onError(error);
    }

    @Override
    public final String getApiKey() {
        return (apiKey != null) ? apiKey : "<NONE>";
    }

    @Override
    public final void endSession() {
        // The teardown below runs only when already on the worker thread; other callers get a
        // posted ShutdownTask instead.
        if (!this.threadManager.isWorkerThread()) {
            this.threadManager.post(new ShutdownTask(this));
        } else {
            this.terminating = true;
            this.started = false;
            unregisterPhoneReceiver();

            try {
                // Keys are cleared only after this call, so terminate receives the current
                // sessionKey.
                XappAds.getInstance().getAdService().terminate(this.sessionKey);
                sessionKey = null;
                applicationKey = null;
                apiKey = null;

                // terminate reports the termination to the listeners itself.
                XappAds.getInstance().terminate();
            } catch (Exception error) {
                // Even when shutdown fails, terminate and onTerminated still run, so listeners are
                // told XappAds was terminated.
                sessionKey = null;
                applicationKey = null;
                apiKey = null;
                handleError(Error.handle(Error.ERROR_CODE_UNSPECIFIED, error));
                XappAds.getInstance().terminate();
                XappAds.getInstance().getListenerManager().onTerminated();
            }
        }
    }

    @Override
    public final String getSessionKey() {
        return this.sessionKey;
    }

    @Override
    public final boolean isSessionActive() {
        return this.started;
    }
}
