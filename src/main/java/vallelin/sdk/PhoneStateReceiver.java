/*
 * On every phone-state broadcast, refreshes the session manager's TelephonyManager from the
 * receiving context and, on the first broadcast only, attaches a call-state listener to it. The
 * session manager registers this receiver when a session starts and unregisters it on failure or
 * shutdown.
 */
package vallelin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import vallelin.sdk.listeners.PhoneCallStateListener;

final class PhoneStateReceiver extends BroadcastReceiver {
    final SessionManagerImpl sessionManager;
    private PhoneCallStateListener callStateListener;

    PhoneStateReceiver(SessionManagerImpl manager) {
        this.sessionManager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Overwritten on each broadcast, so the field holds the service from the latest context.
        this.sessionManager.telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // 32 is PhoneStateListener.LISTEN_CALL_STATE. The PhoneCallStateListener is
        // registered once, on the first broadcast.
        if (this.callStateListener == null) {
            this.callStateListener = new PhoneCallStateListener();
            this.sessionManager.telephonyManager.listen(this.callStateListener, 32);
        }
    }
}
