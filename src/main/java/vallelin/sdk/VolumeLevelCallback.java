package vallelin.sdk;

/**
 * Receives the microphone level while the user speaks: start and end of speech, and each level
 * change in between.
 */
public interface VolumeLevelCallback {
    void start();

    void end();

    void onRmsChanged(float linearizedLevel, float adjustedVolume);
}
