package vallelin.sdk.playback;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.util.AppLog;

/**
 * PlaybackManager InTuner ad types
 * 
 */
public final class InTunerPlayback implements Playback {

	Advertisement advertisement;
	AdView adView;
	VolumeManager viewManager;
	private String logTag = "";
	/**
	 * Set only when the background block in play runs, and isStarted reports it. It stays false
	 * when that block is skipped.
	 */
	private boolean backgroundChanged;

	/**
	 * PlaybackManager - InTunerPlayback constructor
	 */
	public InTunerPlayback(final AdView adView,
			final Advertisement advertisement) {
		this.advertisement = advertisement;
		this.adView = adView;
		viewManager = XappAds.getInstance().getXappViewManager();

	}

	/* (non-Javadoc)
	 * @see vallelin.sdk.playback.Playback#getAdvertisement()
	 */
	@Override
	public final Advertisement getAdvertisement() {
		return this.advertisement;

	}

	/**
	 * Sets display characteristics, display attributes and starts playback.
	 * 
	 * @param resetParentMode
	 *            - mode to be used to reset parent to after ad completes
	 * @param resetRootMode
	 *            - mode to be used to reset root to after ad completes
	 * @param resetDefaultMode
	 *            - mode to be used to set anything else to after ad completes
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void play(int resetParentMode, int resetRootMode,
			int resetDefaultMode) {
		// The display type and the visibility change are posted to the XappAds handler. If posting
		// throws, the same two steps run directly on the calling thread below.
		try {
			XappAds
					.getInstance()
					.getXappThreadManager()
					.getMainHandler()
					.post(new ShowInTunerTask(this));
		} catch (Exception saveLayoutParameter) {
			XappAds
					.getInstance()
					.getLogglyService()
					.log(
							this.logTag,
							"939",
							vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
							"XappAds failed to start due to invalid parameter. error trying to save layout params");

			try {
				this.advertisement.setAdDisplayType(AdDisplayType.IN_TUNER);
				this.adView.setVisibility(View.VISIBLE);
			} catch (Exception setLayoutParamsDefine) {
				XappAds
						.getInstance()
						.getLogglyService()
						.log(
								this.logTag,
								"958",
								vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
								"XappAds failed to start due to invalid parameter. error trying to save layout params");
			}
		}

		VolumeManager viewManager = XappAds.getInstance().getXappViewManager();

		// The saved-background steps run only when the view manager's getBackgroundColor() is not -99.
		// Otherwise backgroundChanged stays false and isStarted returns false.
		if (this.viewManager.getBackgroundColor() != -99) {
			backgroundChanged = true;	
			// adView may not have a ViewGroup parent yet, so the parent is checked before the
			// cast. ColorDrawable.getColor needs API 11, hence the version check.
			if (adView.getParent() instanceof ViewGroup
					&& ((ViewGroup) (adView.getParent())).getBackground() instanceof ColorDrawable
					&& Build.VERSION.SDK_INT >= 11) {
				// The first color found goes to saveBackgroundColor, parent before root, and the matching
				// reset mode goes to setResetMode. With no color, only the default mode is stored.
				viewManager
						.saveBackgroundColor(((ColorDrawable) (((ViewGroup) (adView
								.getParent())).getBackground())).getColor());
				
				viewManager.setResetMode(resetParentMode);
			} else {
				if (adView.getRootView().getBackground() instanceof ColorDrawable
						&& Build.VERSION.SDK_INT >= 11) {
					viewManager
							.saveBackgroundColor(((ColorDrawable) (adView.getRootView()
									.getBackground())).getColor());

					viewManager.setResetMode(resetRootMode);
				} else {
					viewManager.setResetMode(resetDefaultMode);
					AppLog
							.debug(this.logTag,
									"Unable to get background color to be reset.");
				}
			}
			// Posted after ShowInTunerTask on the same handler, so it runs after the view is made
			// visible. On failure the same painting is done inline.
			try {
				XappAds
						.getInstance()
						.getXappThreadManager()
						.getMainHandler()
						.post(new SetBackgroundTask(this));

			} catch (Exception setAdViewBackground) {
				XappAds
						.getInstance()
						.getLogglyService()
						.log(
								this.logTag,
								"988",
								vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
								"XappAds failed to start due to invalid parameter. error trying to save layout params");
				try {
					if (this.viewManager.getResetMode() == PlaybackManager.resetRootMode) {

						this.adView.getRootView().setBackgroundColor(
								this.viewManager.getBackgroundColor());
					} else {

						((ViewGroup) (adView.getParent()))
								.setBackgroundColor(this.viewManager.getBackgroundColor());
					}
					this.adView.setSetBackground(true);
				} catch (Exception setLayoutParamsViewGroup) {
					XappAds
							.getInstance()
							.getLogglyService()
							.log(
									this.logTag,
									"998",
									vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
									"XappAds failed to start due to invalid parameter. error trying to save layout params");
				}
			}
		}
		// Queued last, so the redraw follows the visibility and background tasks.
		try {
			XappAds
					.getInstance()
					.getXappThreadManager()
					.getMainHandler()
					.post(new InvalidateTask(this));
		} catch (Exception callInvalidate) {
			XappAds
					.getInstance()
					.getLogglyService()
					.log(
							this.logTag,
							"1012",
							vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
							"XappAds failed to start due to invalid parameter. error trying to invalidate adview");
			try {
				this.adView.invalidate();
			} catch (Exception instantInvalidate) {
				XappAds
						.getInstance()
						.getLogglyService()
						.log(
								this.logTag,
								"1017",
								vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
								"XappAds failed to start due to invalid parameter. error trying to invalidate adview");
			}
		}
	}


	/**
	 * @return the AdView
	 */
	@Override
	public final AdView getAdView() {
		return this.adView;
	}
	
	/* (non-Javadoc)
	 * @see vallelin.sdk.playback.Playback#isStarted()
	 */
	@Override
    public final boolean isStarted(){
		return this.backgroundChanged;
	}
}
