package vallelin.sdk.managers;

import android.view.View;

import vallelin.sdk.VolumeLevelCallback;

/**
 * Holds the display state of the ad views: close button, microphone image, click-through, hidden
 * sibling views and background colors.
 */
public interface VolumeManager
{
    /**
     * Resets the volume back to its default state
     */
    void reset();

    /**
     * Configures click-through, as XappAds.enableClickThrough gives it
     *
     * @param tap
     * @param tapToBrowse
     * @param delayMs
     */
    void configureClickThrough(final boolean tap, final boolean tapToBrowse, final int delayMs);

    /**
     * Hides the siblings of the given view and returns the visibilities its parent's children had
     *
     * @param view
     * @return
     */
    int[] hideSiblingsOf(final View view);

    /**
     * Sets a callback for volume change events
     *
     * @param callback
     */
    void setCallback(final VolumeLevelCallback callback);

    /**
     * Sets whether the close button is disabled
     * @param disabled
     */
    void setCloseDisabled(final boolean disabled);

    /**
     * Sets whether the microphone image is disabled
     * @param disabled
     * @param callback
     */
    void setMicrophoneImageDisabled(final boolean disabled, final VolumeLevelCallback callback);

    /**
     * Sets whether touching the ad view cancels the ad
     *
     * @param flag
     */
    void setCancelOnTouch(final boolean flag);

    /**
     * Enables the close button after the given delay
     *
     * @param delayMs
     */
    void setCloseDelay(final int delayMs);

    /**
     * Saves the background color to restore when the ad ends
     *
     * @param color
     */
    void saveBackgroundColor(final int color);

    /**
     * Saves the layout width restored on an interstitial ad view when it ends
     *
     * @param width
     */
    void setSavedWidth(final int width);

    /**
     * Sets which background an interstitial restores when it ends (a PlaybackManager reset
     * mode); getResetMode returns it
     *
     * @param mode
     */
    void setResetMode(final int mode);

    /**
     * Sets the maximum volume level
     *
     * @param limit
     */
    void setMaxVolume(final int limit);

    /**
     * Saves the visibilities of the ad view's siblings, restored when the ad ends
     *
     * @param visibilities
     */
    void setViewVisibilities(final int[] visibilities);

    /**
     * Sets the ad view background color
     *
     * @param color
     */
    void setBackgroundColor(final int color);

    /**
     * Sets whether swiping closes the ad
     *
     * @param flag
     */
    void setSwipeEnabled(final boolean flag);

    /**
     * Sets whether the ad view hides the other views of its parent while it shows
     *
     * @param flag
     */
    void setHideViews(final boolean flag);

    /**
     * Returns the background color saved through saveBackgroundColor, restored when an interstitial ends.
     */
    int getSavedBackgroundColor();

    /**
     * Returns the value given to setMaxVolume
     *
     * @return
     */
    int getClip();

    /**
     * Returns the close button delay in milliseconds
     * given to setCloseDelay, or -99 until it is set
     *
     * @return
     */
    int getCloseDelayMs();

    /**
     * Returns the ad view background color given
     * to setBackgroundColor, or -99 until it is set
     *
     * @return
     */
    int getBackgroundColor();

    /**
     * Returns how many pauses of the listening state
     * are still skipped without stopping it
     * @return
     */
    int getPauseCount();

    /**
     * Returns the tap delay in milliseconds given to
     * configureClickThrough
     *
     * @return
     */
    int getTapDelay();

    /**
     * Returns true if touching the ad view cancels
     * the ad, as set through setCancelOnTouch
     *
     * @return
     */
    boolean canCancel();

    /**
     * Returns true if tapping the ad view opens its
     * target, the first flag given to configureClickThrough
     *
     * @return
     */
    boolean isTapEnabled();

    /**
     * Returns true if the close button is disabled
     *
     * @return
     */
    boolean isCloseDisabled();

    /**
     * Returns true if the microphone image is disabled
     *
     * @return
     */
    boolean isMicrophoneImageDisabled();

    /**
     * Returns true if swiping closes the ad, as set
     * through setSwipeEnabled
     *
     * @return
     */
    boolean isSwipeEnabled();

    /**
     * Returns true once setCloseDelay has set a close
     * button delay
     *
     * @return
     */
    boolean isCloseButtonEnabled();

    /**
     * Returns true if the ad view hides the other views of its parent
     *
     * @return
     */
    boolean isHidingViews();

    /**
     * Returns true if a tap during the more info audio
     * opens the target in the browser, the second flag
     * given to configureClickThrough
     *
     * @return
     */
    boolean isTapToBrowseEnabled();

    /**
     * Returns true while the close overlay is showing (from DrawClose until the ad ends)
     *
     * @return
     */
    boolean isOverlayShowing();

    /**
     * Returns the width given to setSavedWidth
     * @return
     */
    int getSavedWidth();

    /**
     * Returns the callback set through setCallback or setMicrophoneImageDisabled.
     */
    VolumeLevelCallback getCallback();

    /**
     * Read side of setViewVisibilities.
     */
    int[] getViewVisibilities();

    /**
     * Returns the screen height read by reset.
     */
    int getScreenHeight();

    /**
     * Returns the screen width read by reset.
     */
    int getScreenWidth();

    /**
     * Layout height restored on an interstitial ad view when it ends; getSavedWidth gives the width.
     */
    int getSavedHeight();

    /**
     * Returns the reset mode given to setResetMode.
     */
    int getResetMode();

    /**
     * Shows or hides the close button, as a DrawClose or AD_ENDED event does.
     */
    void showCloseButton(final boolean show);

    /**
     * Sets how many pauses of the listening state are skipped, read by getPauseCount.
     */
    void setPauseCount(final int count);

    /**
     * Returns true once the ad view has been drawn in its ready state.
     */
    boolean isViewReady();
}
