package vallelin.sdk.model;

/**
 * How an ad is shown: inside the host's tuner view, as a full-screen interstitial, or as audio
 * alone with no view.
 */
public enum AdDisplayType {
    IN_TUNER,
    INTERSTITIAL,
    AUDIO_ONLY
}
