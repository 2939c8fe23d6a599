/*
 * Waits for connectivity to return after an ad response could not be sent. AdState registers it
 * with the application context when a retry fails and no network is active. On each connectivity
 * broadcast it checks for an active network; once one exists it queues the next retry on the
 * thread manager and unregisters itself.
 */
package vallelin.sdk.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;

final class ConnectivityReceiver extends BroadcastReceiver
{
    final AdState state;

    ConnectivityReceiver(final AdState s)
    {
        this.state = s;
    }

    @Override
    public final void onReceive(final Context c,
                                final Intent intent)
    {
        AppLog.debug(AdState.LOG_TAG, "Intent: " + intent.getAction());
        // Broadcasts arriving while no network is active are ignored, and the receiver stays
        // registered.
        if (AdState.isNetworkAvailableFromReceiver())
        {
            // Queued before unregistering, so the retry runs later on the thread manager rather
            // than inside onReceive.
            XappAds.getInstance().getXappThreadManager().post(new ReceiverUnregisterTask(this));
            try
            {
                // The state's connectivityReceiver is this object when the state built it; Android
                // throws IllegalArgumentException for a receiver that is not registered, and that
                // is swallowed here.
                XappAds.getInstance().getApplicationContext().unregisterReceiver(this.state.connectivityReceiver);
            }
            catch (Exception e)
            {
                //this catch should catch issues with the unregisterReceiver not matching
            }
        }
    }
}
