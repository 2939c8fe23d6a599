/*
 * Runs the next ad-response retry for the state that owns a connectivity receiver, once the
 * network is back.
 */
package vallelin.sdk.state;

final class ReceiverUnregisterTask implements Runnable
{
    final ConnectivityReceiver receiver;

    ReceiverUnregisterTask(final ConnectivityReceiver r)
    {
        this.receiver = r;
    }

    @Override
    public final void run()
    {
        // Pre-decrements the stored count: after finishAd starts with 3 and a send fails offline,
        // this retry runs with 2.
        AdState.retryAdResponseFromReceiver(this.receiver.state, --this.receiver.state.retryCount);
    }
}
