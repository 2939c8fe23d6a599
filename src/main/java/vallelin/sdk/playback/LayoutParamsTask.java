package vallelin.sdk.playback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Applies the full-size params and shows the view. It then paints the root view opaque black when
 * getResetMode() is resetRootMode, or the parent otherwise. 0xFF000000 is ARGB with full alpha.
 */
final class LayoutParamsTask implements Runnable {

	final InterstitialPlayback playback;
	final ViewGroup.LayoutParams params;

	LayoutParamsTask(final InterstitialPlayback inter, final ViewGroup.LayoutParams lay) {
		this.playback = inter;
		this.params = lay;
	}

	@Override
	public final void run() {
		this.playback.adView.setLayoutParams(this.params);
		this.playback.adView.setVisibility(View.VISIBLE);

		// sets the interstitial background as opaque

		if (this.playback.viewManager.getResetMode() == PlaybackManager.resetRootMode) {

			this.playback.adView.getRootView().setBackgroundColor(
					0xFF000000);
		} else {

			((ViewGroup) (this.playback.adView.getParent()))
					.setBackgroundColor(0xFF000000);
		}

		this.playback.adView.setSetBackground(true);
	}
}
