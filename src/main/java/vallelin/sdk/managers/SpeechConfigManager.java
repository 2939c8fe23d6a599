package vallelin.sdk.managers;

import com.wordnik.client.model.XVRSpeechConfig;

import vallelin.sdk.voice.SpeechEngine;

/**
 * Pairs the speech engine with its configuration; getRecognizer returns the engine itself.
 */
public interface SpeechConfigManager
{
    /**
     * Returns the speech engine
     *
     * @return
     *
     */
    SpeechEngine getRecognizer();

    /**
     * Creates the recognizer for the session once its speech config is known.
     */
    void initialize();

    /**
     * Returns the speech configuration
     *
     * @return
     */
    XVRSpeechConfig getSpeechConfig();

    /**
     * Sets the speech configuration
     *
     * @param config
     */
    void setSpeechConfig(final XVRSpeechConfig config);
}
