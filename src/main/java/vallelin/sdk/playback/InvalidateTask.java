/*
 * Redraws the in-tuner ad view; InTunerPlayback.play posts it to the main handler.
 */
package vallelin.sdk.playback;

final class InvalidateTask implements Runnable {

	final InTunerPlayback playback;

	InvalidateTask(final InTunerPlayback inTuner) {
		this.playback = inTuner;
	}

	@Override
	public final void run() {
		this.playback.adView.invalidate();
	}
}
