/*
 * After a connectivity broadcast, if the internet answers, unregisters the poster's receiver
 * (ignoring any failure) and calls post on this thread. Otherwise the receiver stays registered
 * for the next broadcast.
 */
package vallelin.sdk.service;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;

final class ReconnectTask implements Runnable {
	final NetworkChangeReceiver receiver;

	ReconnectTask(NetworkChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if(LogPoster.isNetworkAvailable()) {
			AppLog.debug(LogPoster.tag, "Reestablished network connection, attempting to resend log messages. " + LogglyReporter.retriesLeft);

			try {
				XappAds.getInstance().getApplicationContext().unregisterReceiver(this.receiver.poster.networkReceiver);
			} catch (Exception err) {

			}
			this.receiver.poster.post();
		}
	}
}
