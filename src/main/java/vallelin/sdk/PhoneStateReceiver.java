package vallelin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import vallelin.sdk.listeners.PhoneCallStateListener;

final class PhoneStateReceiver extends BroadcastReceiver {
    final SessionManagerImpl sessionManager;

    PhoneStateReceiver(SessionManagerImpl manager) {
        this.sessionManager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.sessionManager.telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // 32 is PhoneStateListener.LISTEN_CALL_STATE. Every broadcast registers a new
        // PhoneCallStateListener, and earlier ones are not removed.
        this.sessionManager.telephonyManager.listen(new PhoneCallStateListener(), 32);
    }
}
