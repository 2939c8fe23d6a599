package vallelin.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.playback.PlaybackManager;
import vallelin.sdk.service.AdCueLoader;
import vallelin.sdk.state.StateType;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.BitmapDecoder;
import vallelin.sdk.view.Placeholder;
import vallelin.sdk.view.PulseState;
import vallelin.sdk.view.InvalidateTask;
import vallelin.sdk.view.ScaledBitmap;

/**
 * A custom view which handles the logic of displaying ads. This handles drawing ad images, resizing them as needed,
 * determining if the view was clicked, and drawing audio visualizations indicating that listening is in progress.
 */
public class AdView extends View implements GestureDetector.OnGestureListener
{
	private static final String TAG = AdView.class.getName();
	/**
	 * An instance of an advertisement.
	 */
	Advertisement advertisement;

	/**
	 * Handler used to re invalidate
	 */
	private Handler handler;

	/**
	 * Space between close image and viewport border
	 */
	private int closeSpace;

	/**
	 * Close image size
	 */
	private int closeSize;

	/**
	 * Handler for gestures.
	 */
	private GestureDetector gDetector;

	/**
	 * The current volume level.
	 */
	int adjVol;

	/**
	 * The Media controller when it is displayed.
	 */
    private MediaController mediaController;

	/**
	 * Adjusted x pos of close image.
	 */
	private int xClose;

	/**
	 * Size of text if image load fails
	 */
	private int failureTextSize;

	/**
	 * Adjusted y pos of close image.
	 */
	private int yClose;

	/**
	 * x pos of ad image.
	 */
	private int x;

	/**
	 * y pos of ad image.
	 */
	private int y;

	/**
	 * Whether or not the initialize method has been called.
	 */
	private boolean init;

	/**
	 * Whether or not the AdView has had its observers configured.
	 */
	private boolean observers;

	/**
	 * Whether or not the background colors should be restored when the ad view is cleared.
	 */
	private boolean setBackground;

	/**
	 * Paint object to draw error text if ad image fails to load.
	 */
	private Paint textPaint;

	/**
	 * Handles bitmap scaling when the Advertisement image is too large to fit on a smart phone.
	 */
	private ScaledBitmap adImageManager;

	/**
	 * Handles position and logic for the animations that play while listening is in progress.
	 */
	private PulseState micImageManager;

	/**
	 * Handles positioning and logic for the image that displays over the ad image.
	 */
	private Placeholder closeImageManager;

	/**
	 * Constructor for the ad view.
	 *
	 * @param context The context of the ad view.
	 */
	public AdView(Context context)
	{

		super(context);

		// The dip sizes below scale with screen density: at density 2.0, closeSize is 60 px and
		// closeSpace and the failure text size are 30 px.
		setBackground = false;

		//Make sure the init flag is false.
		init = false;

		//Make sure the observer flag is false.
		observers = false;

		// Set the layout size of the close image in dip.
		closeSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

		// Set space between close image and viewport border.
		closeSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		// Set the text size if load of image fails in dip.
		failureTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		// initialize reads failureTextSize for the paint, so it must run after the sizes are set.
		initialize();
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setBackground = false;

		//Make sure the init flag is false
		init = false;

		//Make sure the observer flag is false
		observers = false;

		// Set the layout size of the close image in dip
		closeSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

		// Set space between close image and viewport border
		closeSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		// Set the text size if load of image fails in dip
		failureTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		// Same order as the other constructor: sizes first, then initialize.
		initialize();
	}


	/**
	 * Determines if a tap within the ad view counts as a tap on the ad image.
	 *
	 * @param x  Current x position of the tap.
	 * @param y  Current y position of the tap.
	 * @return true if it can, false if not.
	 */
	private boolean adViewTapIsAcceptable(float x, float y)
	{
		return !closeButtonWasTouched(x, y) && adViewXTapAcceptable(x) && adViewYTapAcceptable(y);

	}

	/**
	 * Determines if the x position of a tap lies within the ad image.
	 *
	 * @param x  Current x position of the tap.
	 * @return true if it can, false if not.
	 */
	private boolean adViewXTapAcceptable(float x)
	{
		// imageHeight holds the horizontal margin between the image and the view edge, set in
		// setupAd. A view 1080 wide with a bitmap 720 wide gives a margin of 180, so x from 180 to
		// 900 counts as a tap on the image.
		return x >= adImageManager.imageHeight && x <= getWidth() - adImageManager.imageHeight;
	}

	/**
	 * Determines if the y position of a tap lies within the ad image.
	 *
	 * @param y  Current y position of the tap.
	 * @return true if it can, false if not.
	 */
	private boolean adViewYTapAcceptable(float y)
	{
		// imageWidth holds the vertical margin set in setupAd, so the accepted y range covers only
		// the image's own rows.
		return y >= adImageManager.imageWidth && y <= getHeight() - adImageManager.imageWidth;
	}

	/**
	 * Adds necessary observers.
	 */
	private void addObservers()
	{
		//Set up the close callback
		AdViewEventCallback drawClose = new AdViewEventCallback(this);

		XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AD_ENDED, drawClose);
		XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.AD_MORE_INFO_STARTED, drawClose);
		XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.SPEECH_ENDED, drawClose);
		XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.DrawClose, drawClose);
	}

	/**
	 * Checks whether the x and y coordinates in view coordinate space are on the close button.
	 * @param x     The x position that was tapped.
	 * @param y     The y position that was tapped.
	 * @return true if the touch is on the close button, false if not.
	 */
	private boolean closeButtonWasTouched(float x, float y)
	{
		// xClose and yClose are only assigned in drawClose, so before the first close is drawn
		// both are 0. The close counts only while the overlay shows (isClose) and the close is not
		// disabled, which matches the condition onDraw uses to draw it.
		return touchInXRangeOfClose(x, y) && touchInYRangeOfClose(x, y) && isClose() && XappAds.getInstance().getXappViewManager().isCloseDisabled() == false;
	}

	// Draw the xapp close button.
	private void drawClose(Canvas canvas)
	{

		xClose = getXClose();
		yClose = getYClose();

		AdCueLoader adCueLoader = XappAds.getInstance().getDefaultResourceService();

		//Decode the close image once if it hasn't been decoded yet
		if (adCueLoader.bitmap == null && adCueLoader.closeImage != null)
		{
			// Decoded once and kept on the shared loader, so later draws reuse the same bitmap.
			adCueLoader.bitmap = BitmapDecoder.decodeSampled(adCueLoader.closeImage.getData(), adCueLoader.closeImage.getData().length, new BitmapFactory.Options());
		}
		//Draw the close on the top right
		canvas.drawBitmap(adCueLoader.bitmap, null, new Rect(xClose, yClose, xClose + closeSize, yClose + (closeSize)), null);
	}

	/**
	* Getter for the media controller.
	*/
	private MediaController getMediaController()
	{
		return mediaController;
	}

	/**
	 * Used to determine the x position of the close image which is at the upper right corner of the ad view.
	 * @return The x coordinate as an int.
	 */
	private int getXClose()
	{
		// xClose is closeSize plus closeSpace in from the right edge.
		return getWidth() - closeSize - closeSpace;
	}

	// Used to determine the y of the close image receiving touch events which is at the upper right corner of the ad view.
	private int getYClose()
	{
		int bitmapClose;

		//If the unscaled image is used, then go ahead and use the passed in offset
		if(adImageManager.loaded)
		{
			// The unscaled fallback is stretched over the whole canvas, so its top edge is the
			// view's top.
			bitmapClose = closeSpace;
		}
		else
		{
			//The popup image needs the height to be computed a bit differently.
			//We don't have the ad image in view coordinates so we can't just say close space + height
			if(advertisement.getAdDisplayType() == AdDisplayType.INTERSTITIAL)
			{
				// Interstitial images are drawn centered, so the close sits closeSpace below the
				// image's top edge. A view 800 tall with a bitmap 400 tall gives 200 + closeSpace.
				bitmapClose =(getHeight() / 2)  - (adImageManager.cachedBitmap.getHeight() / 2) + closeSpace;
			}
			else
			{
				bitmapClose = closeSpace;
			}



			//Don't let the popup close go off screen
			if(bitmapClose < closeSpace)
			{
				bitmapClose = closeSpace;
			}
		}

		return bitmapClose;
	}

	/**
	 * Quick helper to check if the x was touched within a valid range.
	 * @param x
	 * @param y
	 * @return True or false;
	 */
	private boolean touchInXRangeOfClose(float x, float y)
	{
		// The x hit area is widened by closeSpace on both sides, while y uses only the drawn icon.
		// With 30 dip and 15 dip, the target is 60 dip wide and 30 dip tall.
		return x >= xClose - closeSpace && x <= xClose + closeSize + closeSpace;
	}

	/**
	 * Quick helper to check if the y was touched within a valid range.
	 * @param x
	 * @param y
	 * @return True or false;
	 */
	private boolean touchInYRangeOfClose(float x, float y)
	{
		return y >= yClose && y <= yClose + closeSize;
	}

	// Clear the ad from the ad view.
	public void clearAdView(Advertisement ad)
	{
		AppLog.debug(TAG, "clearAdView: " + ad + " adDisplayType: " + ad.getAdDisplayType());

		// Each bitmap is recycled to free its pixel memory and then nulled, since drawing a
		// recycled bitmap throws.
		if (adImageManager.cachedBitmap != null)
		{
			adImageManager.cachedBitmap.recycle();
			adImageManager.cachedBitmap = null;
		}

		if (adImageManager.sourceBitmap != null)
		{
			adImageManager.sourceBitmap.recycle();
			adImageManager.sourceBitmap = null;
		}

		adImageManager.visible = true;

		if(micImageManager.icon != null)
		{
			micImageManager.icon.recycle();
			micImageManager.icon = null;
		}

		//Hide the media controller if it exists and is showing.
		if (mediaController != null && mediaController.isShowing())
		{
			mediaController.hide();
		}

		VolumeManager vm = XappAds.getInstance().getXappViewManager();

		//Restore the saved visibility of the parent's children
		if (vm.isHidingViews())
		{
			int[] previousLevels = vm.getViewVisibilities();

			ViewGroup parent = (ViewGroup)getParent();

			View view = null;


			// Children are restored by index, so the parent must hold at least as many children as
			// saved visibilities, in the same order.
			for (int i = 0; i < vm.getViewVisibilities().length; i++)
			{
				view = parent.getChildAt(i);
				view.setVisibility(previousLevels[i]);
			}
		}

		if(ad.getAdDisplayType() == AdDisplayType.INTERSTITIAL)
		{
			//Restore the saved layout size
			ViewGroup.LayoutParams params = getLayoutParams();

			params.height = vm.getSavedHeight();
			params.width = vm.getSavedWidth();

			setLayoutParams(params);
			
			if (setBackground == true)
			{
				if(vm.getResetMode() == PlaybackManager.resetRootMode)
				{
					getRootView().setBackgroundColor(vm.getSavedBackgroundColor());
				}
				else
				{
					if(vm.getResetMode() == PlaybackManager.resetParentMode)
					{
						((ViewGroup)getParent()).setBackgroundColor(vm.getSavedBackgroundColor());
					}

					getRootView().setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		//Wipe the ad reference and turn the visibility off.
		advertisement = null;
		// GONE removes the view from layout as well as hiding it.
		this.setVisibility(View.GONE);

		//Redraw the ad view.
		invalidate();
	}

	/**
	 * Getter for the current volume level.
	 * @return The current volume level.
	 */
	public int getAdjVol()
	{
		return adjVol;
	}

	/**
	 * Used to determine the ad view's audio session id.
	 * @return An integer value representing an audio session id or 0 if the system level value should be used.
	 */
	public int getAudioSessionId()
	{
		return 0;
	}

	/**
	 * A getter to access the close space.
	 * @return A value for the close space.
	 */
	public float getCloseSpace()
	{
		return closeSpace;
	}

	/**
	 * Handles events by posting them to the thread manager's handler.
	 * @param event The event that occurred.
	 */
	public void handleEvent(EventData event)
	{
		Handler h = XappAds.getInstance().getXappThreadManager().getMainHandler();

		// The clear work runs on the thread manager's handler rather than on the thread that
		// delivered the event.
		h.post(new ClearAdViewTask(this, event));
	}

	/**
	 * Sets various properties of the view once the object has been created.
	 */
	public void initialize()
	{
		// Both constructors call this, and the flag makes any later call a no-op.
		if (init == false)
		{
			AppLog.info(TAG, "InitializingAdView");
			init = true;
			setVisibility(INVISIBLE);

			//Create a handler bound to the current thread
			handler = new Handler();

			// The handler created above uses the looper of the calling thread, which must have
			// one.
			gDetector = new GestureDetector(XappAds.getInstance().getApplicationContext(), this);

			AppLog.debug(TAG, "AdView init done.");

			//Create the paint we will be modifying constantly;
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(failureTextSize);

			adImageManager = new ScaledBitmap();
			micImageManager = new PulseState();
		}
	}

	public boolean isClose()
	{
		return XappAds.getInstance().getXappViewManager().isOverlayShowing();
	}

	/**
	 * Accessor for the view's init flag indicating that the initialize method has already been called.
	 * @return true if initialize has already been called, false if not.
	 */
	public boolean isInit()
	{
		return init;
	}

	// Handle tap events (use onDown to ignore how long you touch the screen)
	@Override
	public boolean onDown(MotionEvent event)
	{
		// Returning true keeps the gesture flowing to the detector so a later fling can be
		// recognized. Only the early return for a missing or gone ad gives up the gesture.
		boolean used = true;
		float x = event.getX();
		float y = event.getY();

		if (closeButtonWasTouched(x, y))
		{
			XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.AdViewCancelTapped, advertisement));

			//Redraw the screen
			invalidate();
		}
		else if (adViewTapIsAcceptable(x, y))
		{
			// Taps on the image are ignored when there is no ad or the view is gone, and returning
			// false ends the gesture here.
			if (advertisement == null || getVisibility() == GONE)
			{
				return false;
			}

			//Only notify the client that the ad has been clicked if we have an action set.
			//We shouldn't consider taps on the ad image a touch if the click can't do anything.
			if (advertisement.getActionForActionType(ActionType.GOTO) != null || advertisement.getTargetURL() != null)
			{
				//  We track the click location here.
				XappAds.getInstance().getAdDirector().session.getResult().setCancellationDetails("click location: (" + x + ", " + y + ")");
				XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.AdViewTapped, advertisement));
			}

			// Recorded for every accepted image tap, even when the ad has no action to run.
			XappAds.getInstance().getAdDirector().session.getResult().setTouchClicked(true);
		}

		//callOnClick is only available from API 15
		if (Build.VERSION.SDK_INT > 14)
		{
			callOnClick();
		}

		return used;
	}

	/**
	 * Draws the views while the SDK is active. Also handles listener functionality which re-invalidates the view
	 * to repaint the visualizations.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Without a notification center nothing can be observed or posted, so drawing waits until
		// it exists.
		if(XappAds.getInstance().getNotificationCenter() == null)
		{
			return;
		}

		//Make sure we've added handlers.
		if (observers == false)
		{
			// Observers are registered on the first draw that has a notification center, and the
			// flag keeps them from being added twice.
			addObservers();

			observers = true;
		}

		//Grab the current ad.
		advertisement = XappAds.getInstance().getAdDirector().session.ad;

		if (advertisement == null)
		{
			AppLog.info(AdView.class.getName(), "Advertisement has not been set");
			return;
		}

		//Don't draw if we only do audio ads
		if (advertisement.getAdDisplayType() == AdDisplayType.AUDIO_ONLY)
		{
			setVisibility(GONE);
			return;
		}

		//Make sure that the view is visible
		setVisibility(VISIBLE);

		//Set up the ad image if it hasn't been loaded yet.
		if (!adImageManager.hasCachedBitmap() && adImageManager.visible)
		{
			AppLog.debug(TAG, "Ad image not set, yet: " + "readyToDraw: " + adImageManager.hasCachedBitmap() + "canLoadIMage: " + adImageManager.visible);
			setupAd(advertisement);
		}

		//If we were not able to load any image for the add then there is not much we can
		//do in such a rich media format so lets bail early.
		if (adImageManager.visible == false)
		{
			// Reached when setupAd found no bitmap at all. The message is drawn at the left edge
			// with the text size as its baseline.
			canvas.drawText("Failed to Load Image for Advertisement.", 0, failureTextSize, textPaint);
			return;
		}

		//Draw the ad image centered on the screen
		x = adImageManager.viewWidth;
		y = adImageManager.viewHeight;

		if (adImageManager.loaded)
		{
			// With a scale above 1, the scaled bitmap is drawn centered at its own size.
			if (adImageManager.scale > 1.0)
			{
				canvas.drawBitmap(adImageManager.cachedBitmap, getWidth() / 2 - x, getHeight() / 2 - y, adImageManager.paint);
			}
			else
			{
				//Stretch the unscaled image over the whole canvas
				canvas.drawBitmap(adImageManager.cachedBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), adImageManager.paint);
			}
		}
		else
		{
			canvas.drawBitmap(adImageManager.cachedBitmap, getWidth() / 2 - x, getHeight() / 2 - y, null);
		}

		micImageManager.centerX = x;
		micImageManager.centerY = y;

		if (XappAds.getInstance().getAdDirector().getCurrentState() == StateType.Listening && XappAds.getInstance().getXappViewManager().isMicrophoneImageDisabled() == false)
		{
			micImageManager.pulse = micImageManager.frame / 2;
			micImageManager.centerX = getWidth() / 2;
			// Places the icon's top so its bottom edge sits closeSpace above the view's bottom. A
			// height of 800 with frame 150 px and closeSpace 30 px gives 620, with the bottom at
			// 770.
			micImageManager.centerY = (int)(getHeight() - (micImageManager.frame + getCloseSpace()));
			micImageManager.levels[0] = micImageManager.levels[1];
			micImageManager.levels[1] = micImageManager.levels[2];
			micImageManager.levels[2] = micImageManager.levels[3];
			micImageManager.levels[3] = micImageManager.levels[4];
			micImageManager.levels[4] = getAdjVol();

			//Average the volume levels
			micImageManager.baseRadius = ((float)(micImageManager.levels[0] +
							micImageManager.levels[1] +
							micImageManager.levels[2] +
							micImageManager.levels[3] +
							micImageManager.levels[4])) / 5.0f;

			new Paint().setColor(Color.TRANSPARENT);

			//Draw the mic icon into its own transparent bitmap
			micImageManager.icon = Bitmap.createBitmap(micImageManager.frame, micImageManager.frame, Bitmap.Config.ARGB_8888);
			Canvas iconCanvas = new Canvas(micImageManager.icon);
			// setHasAlpha exists from API 12 on.
			if (Build.VERSION.SDK_INT > 11)
			{
				micImageManager.icon.setHasAlpha(true);
			}
			micImageManager.icon.eraseColor(Color.TRANSPARENT);

			PulseState.outerPath.setFillType(Path.FillType.WINDING);
			iconCanvas.drawPath(PulseState.outerPath, micImageManager.strokePaint);

			//Fill the diamond from the bottom up to the current volume level
			float level = micImageManager.baseRadius / 100.0f * 75.0f;
			float fillTop = 75.0f - (level < 0.0f ? 0.0f : level);
			Path fillPath = new Path();
			if (fillTop < 37.5)
			{
				fillPath.moveTo((-fillTop + 37.5f) * micImageManager.rotation, micImageManager.rotation * fillTop);
				fillPath.lineTo((fillTop + 37.5f) * micImageManager.rotation, fillTop * micImageManager.rotation);
				fillPath.lineTo(micImageManager.rotation * 75.0f, micImageManager.rotation * 37.5f);
				fillPath.lineTo(micImageManager.rotation * 37.5f, micImageManager.rotation * 75.0f);
				fillPath.lineTo(micImageManager.rotation * 0.0f, micImageManager.rotation * 37.5f);
				fillPath.close();
			}
			else if (fillTop >= 37.5)
			{
				// At or below the middle, the fill is the lower triangle. Its left and right
				// points lie on the lower edges at height fillTop and meet at the bottom corner.
				// At fillTop 37.5 they are the side corners; at 75 the triangle collapses to the
				// bottom point.
				fillPath.moveTo((fillTop - 37.5f) * micImageManager.rotation, micImageManager.rotation * fillTop);
				fillPath.lineTo(micImageManager.rotation * 37.5f, micImageManager.rotation * 75.0f);
				fillPath.lineTo((-fillTop + 112.5f) * micImageManager.rotation, fillTop * micImageManager.rotation);
				fillPath.close();
			}
			iconCanvas.drawPath(fillPath, micImageManager.fillPaint);
			iconCanvas.drawPath(PulseState.innerPath, PulseState.ringPaint);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);

			int iconX = getWidth() / 2 - micImageManager.icon.getWidth() / 2;
			int iconY = micImageManager.centerY;
			canvas.drawBitmap(micImageManager.icon, iconX, iconY, p);
			micImageManager.maxAlpha = 30;
		}
		else
		{
			micImageManager.maxAlpha = 100;
		}

		// Draw close button bitmap manually.
		if (XappAds.getInstance().getXappViewManager().isOverlayShowing() && XappAds.getInstance().getXappViewManager().isCloseDisabled() == false)
		{
			drawClose(canvas);
		}

		// Set delay (frame rate)
		if (micImageManager.invalidator == null)
		{
			micImageManager.invalidator = new InvalidateTask(micImageManager, this);
		}
		// maxAlpha doubles as the redraw delay in milliseconds. It is 30 while the mic meter is
		// shown, about 33 frames a second, and 100 otherwise, about 10. Each onDraw schedules the
		// next one through the same InvalidateTask, which is created once.
		handler.postDelayed(micImageManager.invalidator, micImageManager.maxAlpha);
	}

	// Drawn because user has flung an ad.
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX, float velocityY)
	{
		// If fling is to the left, cancel ad.
		if (velocityX < 0 && getVisibility() == VISIBLE)
		{
			XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.AdViewSwiped, advertisement));
		}
		// If fling is to the right, do nothing.

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}

	/**
	 * Receive touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		AppLog.debug(TAG, "onTouchEvent: " + event);
		// The return value decides whether the rest of the gesture reaches this view. For
		// ACTION_DOWN it is whatever onDown returns, so a false there means no move or up events
		// follow and onFling never fires.
		return gDetector.onTouchEvent(event);
	}

	/**
	 * Setter to dictate whether or not the background colors should be restored when the ad view is cleared.
	 * @param setBackground Value indicating whether the background colors should be restored.
	 */
	public void setSetBackground(boolean setBackground)
	{
		this.setBackground = setBackground;
	}
	

	/**
	 * Here we set up the layout of the view and bind a listener for volume levels. This listener is there to provide us a point of update
	 * for the view for animations.
	 */
	public void setupAd(Advertisement ad)
	{
		//Set up a volume listener
		if (XappAds.getInstance().getXappViewManager().isMicrophoneImageDisabled() == false)
		{
			XappAds.getInstance().getXappViewManager().setCallback(new VolumeLevelListener(this));
		}

		//Set up the bitmap properties
		adImageManager.paint = new Paint();
		adImageManager.paint.setAntiAlias(true);
		adImageManager.paint.setDither(true);
		adImageManager.paint.setFilterBitmap(true);

		adImageManager.visible = true;

		adImageManager.loaded = false;

		adImageManager.visible = true;

		//If the height is beyond our max just make it max
		int calcMaxHeight = getHeight();

		//If the width is beyond our max just make it max
		int calcMaxWidth = getWidth();

		VolumeManager vm = XappAds.getInstance().getXappViewManager();

		//Clamp the size to the view manager's maximum
		if (calcMaxWidth > vm.getScreenWidth())
		{
			// Width and height are capped at the view manager's limits before scaling.
			calcMaxWidth = vm.getScreenWidth();
		}
		if (calcMaxHeight > vm.getScreenHeight())
		{
			calcMaxHeight = vm.getScreenHeight();
		}
		
		adImageManager.loaded = false;
		Bitmap bitmap = adImageManager.scaleBitmap(advertisement, calcMaxWidth, calcMaxHeight);

		//Fall back to the unscaled image
		if(bitmap == null)
		{
			// A null from scaleBitmap falls back to the unscaled image, which onDraw stretches
			// over the whole canvas unless scale is above 1.
			adImageManager.loaded = true;

			//Make sure we cleanup before we reset the source bitmap
			if (adImageManager.sourceBitmap != null)
			{
				// The old source bitmap is recycled before its reference is replaced.
				adImageManager.sourceBitmap.recycle();
				adImageManager.sourceBitmap = null;
			}

			adImageManager.sourceBitmap = advertisement.getAdImage().getBitmap(calcMaxWidth, calcMaxHeight);
			bitmap = adImageManager.sourceBitmap;

			//No image could be loaded at all
			if(bitmap == null)
			{
				// With no image at all, visible is false and onDraw only draws the failure text.
				adImageManager.visible = false;

				//Tell the world we may have a problem
				vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, "Failed to load image bitmaps for ad view.");


			}
		}

		adImageManager.cachedBitmap = bitmap;


		
		if (adImageManager.cachedBitmap != null)
		{
			//Compute the half size of the image and the margins between the image and the view bounds
			//which are compared to the touch event
			adImageManager.viewHeight = adImageManager.cachedBitmap.getHeight() / 2;
			adImageManager.viewWidth = adImageManager.cachedBitmap.getWidth()/ 2;
			// imageWidth gets the vertical margin and imageHeight the horizontal one, and the tap
			// checks read them that way. A bitmap larger than the view gives a negative margin,
			// which is clamped to 0 below so the whole view accepts taps.
			adImageManager.imageWidth = (getHeight()  - adImageManager.cachedBitmap.getHeight()) / 2;
			adImageManager.imageHeight = (getWidth()  - adImageManager.cachedBitmap.getWidth()) / 2;

			//Make sure to check boundaries
			if(adImageManager.imageWidth < 0)
			{
				adImageManager.imageWidth = 0;
			}

			if(adImageManager.imageHeight < 0)
			{
				adImageManager.imageHeight = 0;
			}
		}

		// Starting meter value; the first listening frame overwrites it from adjVol.
		micImageManager.baseRadius = 50F;

		micImageManager.fillPaint.setFilterBitmap(true);
		micImageManager.fillPaint.setAntiAlias(true);
		micImageManager.fillPaint.setDither(true);
		micImageManager.fillPaint.setColor(Color.argb(255, 198, 45, 125));

		micImageManager.strokePaint.setFilterBitmap(true);
		micImageManager.strokePaint.setAntiAlias(true);
		micImageManager.strokePaint.setDither(true);
		micImageManager.strokePaint.setColor(Color.WHITE);

		PulseState.ringPaint.setFilterBitmap(true);
		PulseState.ringPaint.setAntiAlias(true);
		PulseState.ringPaint.setDither(true);
		PulseState.ringPaint.setColor(Color.argb(255, 26, 167, 220));

		//Covert to dips so the path looks uniform on different screen sizes
		micImageManager.rotation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		micImageManager.frame = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

		//We draw the outer path
		//Move to the right corner
		PulseState.outerPath.moveTo(micImageManager.rotation * 75f, micImageManager.rotation * 37.5f);
		//Draw to the bottom
		PulseState.outerPath.lineTo(micImageManager.rotation * 37.5f, micImageManager.rotation * 75f);
		//Draw to the side
		PulseState.outerPath.lineTo(0f * micImageManager.rotation, micImageManager.rotation * 37.5f);
		//Draw to the top
		PulseState.outerPath.lineTo(micImageManager.rotation * 37.5f, 0f * micImageManager.rotation);
		//Draw back to beginning
		PulseState.outerPath.lineTo(micImageManager.rotation * 75f, micImageManager.rotation * 37.5f);
		//Close Path
		PulseState.outerPath.close();

		//create a mic frame to overlay on the volume meter
		PulseState.innerPath.moveTo(micImageManager.rotation * 37.5f, 12.5f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(32.25f * micImageManager.rotation, 12.5f * micImageManager.rotation, 28.0f * micImageManager.rotation, 16.75f * micImageManager.rotation, 28.0f * micImageManager.rotation, 22.0f * micImageManager.rotation);
		PulseState.innerPath.lineTo(28.0f * micImageManager.rotation, 41.0f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(28.0f * micImageManager.rotation, 46.25f * micImageManager.rotation, 32.25f * micImageManager.rotation, 50.5f * micImageManager.rotation, micImageManager.rotation * 37.5f, 50.5f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(42.75f * micImageManager.rotation, 50.5f * micImageManager.rotation, 47.0f * micImageManager.rotation, 46.25f * micImageManager.rotation, 47.0f * micImageManager.rotation, 41.0f * micImageManager.rotation);
		PulseState.innerPath.lineTo(47.0f * micImageManager.rotation, 22.0f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(47.0f * micImageManager.rotation, 16.75f * micImageManager.rotation, 42.75f * micImageManager.rotation, 12.5f * micImageManager.rotation, micImageManager.rotation * 37.5f, 12.5f * micImageManager.rotation);
		PulseState.innerPath.close();
		//We create the stand around the mic
		PulseState.innerPath.moveTo(23.53f * micImageManager.rotation, 40.17f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(23.27f * micImageManager.rotation, 44.42f * micImageManager.rotation, 24.81f * micImageManager.rotation, 48.31f * micImageManager.rotation, 27.67f * micImageManager.rotation, 51.2f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(30.08f * micImageManager.rotation, 53.63f * micImageManager.rotation, 33.25f * micImageManager.rotation, 55.15f * micImageManager.rotation, 36.44f * micImageManager.rotation, 55.43f * micImageManager.rotation);
		PulseState.innerPath.lineTo(36.44f * micImageManager.rotation, micImageManager.rotation * 58.79f);
		PulseState.innerPath.lineTo(30.5f * micImageManager.rotation, micImageManager.rotation * 58.79f);
		PulseState.innerPath.cubicTo(29.61f * micImageManager.rotation, micImageManager.rotation * 58.79f, 28.9f * micImageManager.rotation, 59.51f * micImageManager.rotation, 28.9f * micImageManager.rotation, 60.39f * micImageManager.rotation);
		PulseState.innerPath.lineTo(28.9f * micImageManager.rotation, 62.0f * micImageManager.rotation);
		PulseState.innerPath.lineTo(46.04f * micImageManager.rotation, 62.0f * micImageManager.rotation);
		PulseState.innerPath.lineTo(46.04f * micImageManager.rotation, 60.39f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(46.04f * micImageManager.rotation, 59.51f * micImageManager.rotation, 45.33f * micImageManager.rotation, micImageManager.rotation * 58.79f, 44.44f * micImageManager.rotation, micImageManager.rotation * 58.79f);
		PulseState.innerPath.lineTo(38.5f * micImageManager.rotation, micImageManager.rotation * 58.79f);
		PulseState.innerPath.lineTo(38.5f * micImageManager.rotation, 55.43f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(41.7f * micImageManager.rotation, 55.14f * micImageManager.rotation, 44.98f * micImageManager.rotation, 53.55f * micImageManager.rotation, 47.44f * micImageManager.rotation, 51.07f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(50.4f * micImageManager.rotation, 48.11f * micImageManager.rotation, 51.91f * micImageManager.rotation, 44.2f * micImageManager.rotation, 51.41f * micImageManager.rotation, 40.09f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(51.32f * micImageManager.rotation, 39.41f * micImageManager.rotation, 50.7f * micImageManager.rotation, 38.93f * micImageManager.rotation, 50.02f * micImageManager.rotation, 39.01f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(49.34f * micImageManager.rotation, 39.09f * micImageManager.rotation, 48.86f * micImageManager.rotation, 39.71f * micImageManager.rotation, 48.94f * micImageManager.rotation, 40.39f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(49.35f * micImageManager.rotation, 43.71f * micImageManager.rotation, 48.13f * micImageManager.rotation, 46.87f * micImageManager.rotation, 45.69f * micImageManager.rotation, 49.31f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(43.41f * micImageManager.rotation, 51.61f * micImageManager.rotation, 40.3f * micImageManager.rotation, 52.99f * micImageManager.rotation, 37.47f * micImageManager.rotation, 52.99f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(34.63f * micImageManager.rotation, 52.99f * micImageManager.rotation, 31.64f * micImageManager.rotation, 51.68f * micImageManager.rotation, 29.43f * micImageManager.rotation, 49.45f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(27.06f * micImageManager.rotation, 47.05f * micImageManager.rotation, 25.79f * micImageManager.rotation, 43.85f * micImageManager.rotation, 26.0f * micImageManager.rotation, 40.32f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(26.04f * micImageManager.rotation, 39.63f * micImageManager.rotation, 25.52f * micImageManager.rotation, 39.04f * micImageManager.rotation, 24.84f * micImageManager.rotation, 39.0f * micImageManager.rotation);
		PulseState.innerPath.cubicTo(24.16f * micImageManager.rotation, 38.96f * micImageManager.rotation, 23.57f * micImageManager.rotation, 39.48f * micImageManager.rotation, 23.53f * micImageManager.rotation, 40.17f * micImageManager.rotation);
		PulseState.innerPath.close();
		//Move to the right corner
		PulseState.innerPath.moveTo(micImageManager.rotation * 75f, micImageManager.rotation * 37.5f);
		//Draw to the bottom
		PulseState.innerPath.lineTo(micImageManager.rotation * 37.5f, micImageManager.rotation * 75f);
		//Draw to the side
		PulseState.innerPath.lineTo(0f * micImageManager.rotation, micImageManager.rotation * 37.5f);
		//Draw to the top
		PulseState.innerPath.lineTo(micImageManager.rotation * 37.5f, 0f * micImageManager.rotation);
		//Draw back to beginning
		PulseState.innerPath.lineTo(micImageManager.rotation * 75f, micImageManager.rotation * 37.5f);
		PulseState.innerPath.close();

		//Save the ad for further reference later
		advertisement = ad;
	}
}
