/*
 * On each connectivity broadcast, queues a ReconnectTask on LogglyReporter's static executor,
 * keeping the reachability test and repost off the receiving thread. A LogglyReporter must have
 * been constructed first.
 */
package vallelin.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vallelin.sdk.util.AppLog;

final class NetworkChangeReceiver extends BroadcastReceiver{
	final LogPoster poster;

    NetworkChangeReceiver(LogPoster poster) {
		this.poster = poster;
	}

    @Override
    public final void onReceive(Context context, final Intent intent) {
		AppLog.debug(LogPoster.tag, "Intent: " + intent.getAction());
		LogglyReporter.executor.execute(new ReconnectTask(this));
    }
	
  }
