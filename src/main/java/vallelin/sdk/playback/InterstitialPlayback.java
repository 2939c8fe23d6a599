package vallelin.sdk.playback;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.util.AppLog;

/**
 * PlaybackManager Interstitial ad types
 */
public final class InterstitialPlayback implements Playback {

	AdView adView;
	VolumeManager viewManager;
	private static String logTag = "";	
	private int defaultSize;
	/**
	 * -1 is ViewGroup.LayoutParams.MATCH_PARENT. play gives this value to both width and height.
	 */
	private int unsetSize = -1;
	private boolean started = false;

	private Advertisement advertisement;

	/**
	 * PlaybackManager InterstitialPlayback constructor
	 */
	public InterstitialPlayback(final AdView adView,
			final Advertisement advertisement) {
		this.advertisement = advertisement;
		this.adView = adView;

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
		this.viewManager = XappAds.getInstance().getXappViewManager();
		this.advertisement.setAdDisplayType(AdDisplayType.INTERSTITIAL);

		ViewGroup.LayoutParams lay;
		// Existing params are reused and changed in place below, not copied.
		if (this.adView.getLayoutParams() != null) {
			// Get from banner ad LayoutParams
			lay = this.adView.getLayoutParams();
			this.viewManager.setSavedWidth(lay.height);
			this.viewManager.setSavedWidth(lay.width);
		} else {
			// Set default width and height
			defaultSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 300, XappAds
							.getInstance().getApplicationContext()
							.getResources().getDisplayMetrics());
			lay = new ViewGroup.LayoutParams(this.defaultSize,
					this.defaultSize);
			this.adView.setLayoutParams(lay);
		}

		// check the parent of the adview if its background is set
		// then get the color of parent background and save it
		// if adview has no parent then check its rootview and get its background
		if (this.adView.getParent() != null &&

		((ViewGroup) (this.adView.getParent())).getBackground() instanceof ColorDrawable
				&& Build.VERSION.SDK_INT >= 11) {
			this.viewManager
					.saveBackgroundColor(((ColorDrawable) (((ViewGroup) (this.adView
							.getParent())).getBackground())).getColor());

			this.viewManager.setResetMode(resetParentMode);
		} else {
			// get the color of rootview background and save it

			if (this.adView.getRootView().getBackground() instanceof ColorDrawable
					&& Build.VERSION.SDK_INT >= 11) {
				this.viewManager.saveBackgroundColor(((ColorDrawable) (this.adView
						.getRootView().getBackground())).getColor());
				this.viewManager.setResetMode(resetRootMode);

			} else {
				this.viewManager.setResetMode(resetDefaultMode);
				AppLog.debug(InterstitialPlayback.logTag,
						"Unable to get background color to be reset.");

			}
		}
		// Set before the layout task is posted, so isStarted returns true even if posting and the
		// inline fallback both fail.
		this.started = true;
		// This also overwrites the 300 dp default set above, so once these params are applied the
		// view always fills its parent.
		lay.height = this.unsetSize;
		lay.width = this.unsetSize;
		// View changes are posted to the XappAds handler. If posting throws, the same steps run
		// inline below.
		try {

			XappAds
					.getInstance()
					.getXappThreadManager()
					.getMainHandler()
					.post(
							new LayoutParamsTask(this,
									lay));
		} catch (Exception saveLayoutParameter) {
			XappAds
					.getInstance()
					.getLogglyService()
					.log(
							logTag,
							"879",
							vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
							"XappAds failed to start due to invalid parameter. error trying to save layout params");

			try {
				this.adView.setLayoutParams(lay);
				this.adView.setVisibility(View.VISIBLE);

				// sets the interstitial background as opaque

				if (this.viewManager.getResetMode() == PlaybackManager.resetRootMode) {

					this.adView.getRootView().setBackgroundColor(
							0xFF000000);
				} else {

					((ViewGroup) (this.adView.getParent()))
							.setBackgroundColor(0xFF000000);
				}
				this.adView.setSetBackground(true);
			} catch (Exception setLayoutParamsViewGroup) {
				XappAds
						.getInstance()
						.getLogglyService()
						.log(
								logTag,
								"896",
								vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
								"XappAds failed to start due to invalid parameter. error trying to save layout params 2");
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
		return this.started;
	}
}
