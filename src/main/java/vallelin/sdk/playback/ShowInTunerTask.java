/*
 * Marks the advertisement as IN_TUNER and shows the ad view; InTunerPlayback.play posts it to the
 * main handler before its background and invalidate tasks.
 */
package vallelin.sdk.playback;

import android.view.View;

import vallelin.sdk.model.AdDisplayType;

final class ShowInTunerTask implements Runnable {

	final InTunerPlayback playback;
	
	ShowInTunerTask(final InTunerPlayback inTuner) {
		this.playback = inTuner;
	}

	@Override
	public final void run() {
		this.playback.advertisement.setAdDisplayType(AdDisplayType.IN_TUNER);
		this.playback.adView.setVisibility(View.VISIBLE);
	}
}
