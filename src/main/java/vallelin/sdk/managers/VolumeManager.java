package vallelin.sdk.managers;

import android.view.View;

import vallelin.sdk.VolumeLevelCallback;

/**
 * Controls the SDK volume and the ducking of other audio. Levels are passed as int arrays that
 * pair volume levels with energy levels, as setLevels describes.
 */
public interface VolumeManager
{
    /**
     * Resets the volume back to its default state
     */
    void reset();

    /**
     * Configures ducking of other audio
     *
     * @param pauseAudio
     * @param fadeAudio
     * @param mediaTypes
     */
    void configureDucking(final boolean pauseAudio, final boolean fadeAudio, final int mediaTypes);

    /**
     * Returns the volume levels for the given view
     *
     * @param view
     * @return
     */
    int[] getLevelsFor(final View view);

    /**
     * Sets a callback for volume change events
     *
     * @param callback
     */
    void setCallback(final VolumeLevelCallback callback);

    /**
     * Sets the volume to muted and mutes the sdk
     * @param isMuted
     */
    void setMuted(final boolean isMuted);

    /**
     * Sets the volume to muted and mutes the sdk
     * @param isMuted
     * @param callback
     */
    void setMutedWithCallback(final boolean isMuted, final VolumeLevelCallback callback);

    /**
     * Notifies the volume manager when audio is recording
     *
     * @param flag
     */
    void setRecording(final boolean flag);

    /**
     * Sets the delay for the SDK
     *
     * @param delayMs
     */
    void setDelay(final int delayMs);

    /**
     * Sets the amount to be faded/ducked
     *
     * @param multiplier
     */
    void setStep(final int multiplier);

    /**
     * Sets the threshold for the SDK volume
     *
     * @param flag
     */
    void setThreshold(final int flag);

    /**
     * Sets the offset to apply to volume levels
     *
     * @param offset
     */
    void setOffset(final int offset);

    /**
     * Sets the maximum volume level
     *
     * @param limit
     */
    void setMaxVolume(final int limit);

    /**
     * Sets a volume level to energy level pairings
     *
     * @param levelKeys
     */
    void setLevels(final int[] levelKeys);

    /**
     * Sets the current volume level
     *
     * @param level
     */
    void setVolume(final int level);

    /**
     * Sets if the sdk is paused
     *
     * @param flag
     */
    void setPaused(final boolean flag);

    /**
     * Sets the enabled state of the sdk
     *
     * @param flag
     */
    void setVolumeEnabled(final boolean flag);

    /**
     * Read-only counterpart to the offset, step and delay settings below; it has no setter here.
     */
    int getBase();

    /**
     * Returns the amount of audio that is ducked
     * or faded
     *
     * @return
     */
    int getStep();

    /**
     * Returns the amount of time to delay a duck
     * or volume adjust
     *
     * @return
     */
    int getDelay();

    /**
     * Returns the native position to use
     *
     * @return
     */
    int getPosition();

    /**
     * Returns the minimum starting volume
     * @return
     */
    int getOffset();

    /**
     * Returns the duration of the last volume adjust
     *
     * @return
     */
    int getDuration();

    /**
     * Returns true if is in an exclusive recording
     * state
     *
     * @return
     */
    boolean isRecording();

    /**
     * Returns true if is in a non exclusive recording
     * state
     *
     * @return
     */
    boolean isActive();

    /**
     * Returns true if is in a paused state
     *
     * @return
     */
    boolean isPaused();

    /**
     * Returns true if is in muted state
     *
     * @return
     */
    boolean isMuted();

    /**
     * Returns true if is enabled, false otherwise
     *
     * @return
     */
    boolean isEnabled();

    /**
     * Returns true if the sdk volume level is loaded
     *
     * @return
     */
    boolean isLoaded();

    /**
     * Returns true if is in the middle of a fade
     *
     * @return
     */
    boolean isFading();

    /**
     * Returns true if the current volume setting
     * supports ducking, fading or volume leveling
     *
     * @return
     */
    boolean isSupported();

    /**
     * Returns true if audio is ducking
     *
     * @return
     */
    boolean isDucking();

    /**
     * Returns the current volume level
     * @return
     */
    int getLevel();

    /**
     * Returns the callback set through setCallback or setMutedWithCallback.
     */
    VolumeLevelCallback getCallback();

    /**
     * Read side of setLevels.
     */
    int[] getLevels();

    /**
     * Read side of setMaxVolume.
     */
    int getMaxVolume();

    /**
     * Read side of setVolume. getLevel, documented above, is a separate accessor.
     */
    int getVolume();

    /**
     * Read side of setThreshold.
     */
    int getThreshold();

    /**
     * Count reported by the volume manager; it has no setter here.
     */
    int getCount();
}
