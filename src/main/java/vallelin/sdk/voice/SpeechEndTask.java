/*
 * Main-handler task that tells the view manager's callback speech has ended, and does nothing when
 * no callback is set.
 */
package vallelin.sdk.voice;

import vallelin.sdk.XappAds;

final class SpeechEndTask implements Runnable {
	final SpeechListener owner;
	
	SpeechEndTask(SpeechListener speechListener) {
		owner = speechListener;
	}
	
	@Override
	public final void run() {
		if (XappAds.getInstance().getXappViewManager().getCallback() != null) {
			XappAds.getInstance().getXappViewManager().getCallback().end();
		}
	}
}
