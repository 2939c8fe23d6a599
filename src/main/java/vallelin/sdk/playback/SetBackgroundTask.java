package vallelin.sdk.playback;

import android.view.ViewGroup;

/**
 * Paints the root view when getResetMode() is resetRootMode, otherwise the parent, using getBackgroundColor() as the color,
 * then flags the view as having its background set.
 */
final class SetBackgroundTask implements Runnable {

	final InTunerPlayback playback;

	SetBackgroundTask(final InTunerPlayback inTuner) {
		this.playback = inTuner;
	}

	@Override
	public final void run() {
		if (this.playback.viewManager.getResetMode() == PlaybackManager.resetRootMode) {

			this.playback.adView.getRootView().setBackgroundColor(
					this.playback.viewManager.getBackgroundColor());
		} else {

			((ViewGroup) (this.playback.adView.getParent()))
					.setBackgroundColor(this.playback.viewManager.getBackgroundColor());
		}
		this.playback.adView.setSetBackground(true);
	}
}
