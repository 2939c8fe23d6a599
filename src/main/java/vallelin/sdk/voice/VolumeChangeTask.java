/*
 * Main-thread task forwarding one volume reading, the raw RMS dB and the adjusted level, to the
 * view callback's onRmsChanged.
 */
package vallelin.sdk.voice;

import vallelin.sdk.XappAds;

final class VolumeChangeTask implements Runnable {
	final SpeechListener owner;
	final int rmsDb;
	final float adjustedVolume;

	VolumeChangeTask(SpeechListener speechListener, int rmsdB, float f) {
		owner = speechListener;
		rmsDb = rmsdB;
		adjustedVolume = f;
	}
	
	@Override
	public final void run() {
		XappAds.getInstance().getXappViewManager().getCallback().onRmsChanged(rmsDb, adjustedVolume);
	}
}
