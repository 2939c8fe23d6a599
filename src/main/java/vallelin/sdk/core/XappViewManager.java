package vallelin.sdk.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import vallelin.sdk.VolumeLevelCallback;
import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.EventListener;
import vallelin.sdk.managers.VolumeManager;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.EventType;
import vallelin.sdk.util.AppLog;

/**
 * Holds the screen size and the display state of the ad views: close button,
 * microphone image, hide-views and cancel-on-touch flags, click-through settings and the
 * saved visibilities of sibling views.
 */
public final class XappViewManager implements VolumeManager {
	/** The log tag. */
	private static String logTag = "XappViewManager";
	private VolumeLevelCallback volumeCallback;
	private int screenWidth;
	private int screenHeight;
	private int pauseCount;
	private boolean closeDisabled = true;
	private boolean microphoneImageDisabled = false;
	private boolean hideViews = false;
	private boolean cancelOnTouch = false;
	/**
	 * Holds -99 until setBackgroundColor is called. savedBackgroundColor and closeDelayMs likewise start
	 * at -99.
	 */
	private int backgroundColor = -99;
	public int resetMode;
	private boolean closeTimerStarted = false;
	private boolean swipeEnabled = false;
	private boolean tapEnabled = true;
	private boolean tapToBrowseEnabled = true;
	private int tapDelay = 0;
	public int clipPosition = 0;
	private int closeDelayMs = -99;
	public int savedWidth;
	public int[] viewVisibilities;
	public int savedBackgroundColor = -99;
	public int savedHeight;
    
    public boolean rendered = false;

	boolean overlayShowing = false;
	
	/**
	 * Reads the display size and registers for the ad-ended and
	 * close-drawn notifications.
	 */
	@Override
	public void reset() {
		final Context context = XappAds.getInstance().getApplicationContext();
		final WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		final Display display = wm.getDefaultDisplay();
		final Point size = new Point();

		// getWidth and getHeight serve older releases. From API 13 on, Display.getSize replaces
		// them.
		int width = display.getWidth();
		int height = display.getHeight();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		screenWidth = width;
		screenHeight = height;
		// One listener object serves both events, so overlayShowing follows whichever of DrawClose
		// and AD_ENDED arrived last.
		final EventListener eventListener = new OverlayEventListener(this);
		XappAds.getInstance().getNotificationCenter().addObserver(this,EventType.AD_ENDED, eventListener); 
		XappAds.getInstance().getNotificationCenter().addObserver(this, EventType.DrawClose, eventListener);
	}
	
	@Override
	public boolean isCloseButtonEnabled() {
		// True only after setCloseDelay; nothing in this class resets it to false.
		return this.closeTimerStarted;
	}
	@Override
	public boolean isCloseDisabled()
	{
		// Returns closeDisabled, which is true initially, written by setCloseDisabled and cleared by
		// setCloseDelay.
		return this.closeDisabled;
	}
	@Override
	public void setCallback(VolumeLevelCallback callback)
	{
		volumeCallback = callback;
	}
	@Override
	public void setCloseDisabled(boolean disabled)
	{
		this.closeDisabled = disabled;
	}
	
	@Override
	public void setMicrophoneImageDisabled(boolean disabled, VolumeLevelCallback callback)
	{
		// The callback is kept only when the flag is true. Passing false also drops any earlier
		// callback.
		this.microphoneImageDisabled = disabled;
		if (!disabled)
		{
			this.volumeCallback = null;
		}
		else
		{
			this.volumeCallback = callback;
		}
	}
	
	@Override
	public boolean isMicrophoneImageDisabled()
	{
		return this.microphoneImageDisabled;
	}
	
	@Override
	public boolean isHidingViews()
	{
		return this.hideViews;
	}
	
	@Override
	public boolean isTapToBrowseEnabled()
	{
		return this.tapToBrowseEnabled;
	}
	
	@Override
	public void configureClickThrough(boolean tap, boolean tapToBrowse, int delay )
	{
		// tap is read back by isTapEnabled, tapToBrowse by isTapToBrowseEnabled and delay by
		// getTapDelay.
		this.tapEnabled = tap;
		this.tapToBrowseEnabled = tapToBrowse;
		this.tapDelay = delay;
		
	}
	
	@Override
	public boolean canCancel()
	{
		return this.cancelOnTouch;
	}
	
	@Override
	public void setCancelOnTouch(boolean flag)
	{
		this.cancelOnTouch = flag;
	}
	
	@Override
	public boolean isSwipeEnabled()
	{
		return this.swipeEnabled;
	}
	
	@Override
	public void setSwipeEnabled(boolean flag)
	{
		this.swipeEnabled = flag;
	}

	@Override
	public int getSavedHeight() {
		return this.savedHeight;
	}
	
	@Override
	public int getScreenWidth()
	{
		// screenWidth here, and screenHeight in getScreenHeight, stay 0 until reset has run.
		return this.screenWidth;
	}

	@Override
	public void setViewVisibilities(int[] visibilities)
	{
		// Keeps the caller's array itself, not a copy, so later changes by either side are shared.
		this.viewVisibilities = visibilities;
	}
	@Override
	public int[] getViewVisibilities() {
		
		return this.viewVisibilities;
	}

	@Override
	public void setSavedWidth(int width)
	{
		this.savedWidth = width;
	}
	@Override
	public int getSavedWidth() {

		return this.savedWidth;
	}

	@Override
	public void setHideViews(boolean hide) {
		this.hideViews = hide;
	}

	@Override
	public int getSavedBackgroundColor() {

		return this.savedBackgroundColor;
	}
	
	@Override
	public void saveBackgroundColor(int color)
	{
		this.savedBackgroundColor = color;
	}

	@Override
	public VolumeLevelCallback getCallback() {

		return this.volumeCallback;
	}

	@Override
	public int getScreenHeight() {

		return this.screenHeight;
	}

	@Override
	public int getResetMode() {

		return this.resetMode;
	}
	
	@Override
	public void setResetMode(int mode)
	{
		this.resetMode = mode;
	}

	@Override
	public int getPauseCount() {

		return this.pauseCount;
	}
	
	@Override
	public void setMaxVolume(int volume)
	{
		// Writes clipPosition, which getClip reads. getMaxVolume returns screenHeight instead.
		this.clipPosition = volume;
	}

	@Override
	public void setBackgroundColor(int color) {

		this.backgroundColor = color;

	}

	@Override
	public int getBackgroundColor() {

		return this.backgroundColor;
	}
	
	@Override
	public boolean isTapEnabled() {

		return this.tapEnabled;
	}
			
	/**
	 * Records the visibility of every child of the view's parent and hides
	 * all of them except the view itself; the hiding runs on the thread
	 * manager's handler.
	 */
	@Override
	public int[] hideSiblingsOf ( View view ) {
		// The view's parent must be non-null and a ViewGroup.
		final ViewGroup vg = (ViewGroup) view.getParent();
		final int[] array = new int[ vg.getChildCount() ];
		final int exceptIndex = vg.indexOfChild( view ); 
		// The array is returned before the posted task fills it, so it holds zeros until the task
		// runs on the handler's thread. If posting throws, the error is reported and the zeros
		// remain.
		try {
			XappAds.getInstance().getXappThreadManager().getMainHandler().post(
				new ChildVisibilityTask( this, array.length, array, vg, exceptIndex ));
		} catch( Exception e ) {
			AppLog.error( logTag, e.getMessage() );
			Error.handle( Error.ERROR_CODE_UNSPECIFIED, "3000error trying to hide views" );
		}
		return array;
	}
	
	@Override
	public int getTapDelay() {
		return this.tapDelay;
	}

	@Override
	public int getClip() {

		return this.clipPosition;
	}

	@Override
	public void setCloseDelay(int delay)
	{
		AppLog.debug(logTag, "enableCloseAfter: " + delay);
		// Enables close and records the delay in milliseconds, which getCloseDelayMs returns.
		// closeDelayMs stays -99 until this runs.
		this.closeDisabled = false;
		this.closeTimerStarted = true;
		this.closeDelayMs = delay;
	}
	@Override
	public int getCloseDelayMs() {
		
		return this.closeDelayMs;
	}
	@Override
	public boolean isOverlayShowing() {

		// Updated by the OverlayEventListener registered in reset. It is false until a DrawClose
		// event arrives.
		return this.overlayShowing;
	}

	/**
	 * Shows or hides the close button, as a DrawClose or AD_ENDED event does.
	 */
	@Override
	public void showCloseButton(boolean show) {
		this.overlayShowing = show;
	}

	@Override
	public void setPauseCount(int count) {
		this.pauseCount = count;
	}

	/**
	 * Whether the ad view has been drawn in its ready state.
	 */
	@Override
	public boolean isViewReady() {
		return this.rendered;
	}
}
