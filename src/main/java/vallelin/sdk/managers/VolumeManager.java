package vallelin.sdk.managers;

import android.view.View;

import vallelin.sdk.VolumeLevelCallback;

/**
 * Controls the SDK volume and the ducking of other audio. Levels are passed as int arrays that
 * pair volume levels with energy levels, as setLevels describes.
 */
public interface VolumeManager
{
    void reset();

    boolean isCloseButtonEnabled();

    boolean isPaused();

    void setCallback(VolumeLevelCallback callback);

    void setMuted(boolean muted);

    void setMutedWithCallback(boolean muted, VolumeLevelCallback callback);

    boolean isMuted();

    boolean isFading();

    boolean isTapToBrowseEnabled();

    void configureDucking(boolean notID, boolean fade, int delay );

    boolean canCancel();

    void setRecording(boolean flag);

    boolean isSwipeEnabled();

    void setPaused(boolean flag);

    int getCurrentLevel();

    int getVolume();

    void setLevels(int[] levels);

    int[] getLevels();

    void setThreshold(int index);

    int getLevel();

    void setVolumeEnabled(boolean muted);

    int getBase();

    void setStep(int step);

    VolumeLevelCallback getSpeechView();

    int getMaxVolume();

    int getCount();

    void setMinVolume(int volume);

    int getPauseCount();

    void setMaxVolume(int volume);

    void setVolume(int index);

    int getIndex();

    boolean isTapEnabled();

    int[] getLevelsFor( View view );

    int getTapDelay();

    int getClip();

    void setDelay(int delay);

    int getRemainingCloseMs();

    boolean isDucking();

    void showCloseButton(boolean show);

    void setPauseCount(int count);

    boolean isViewReady();
}
