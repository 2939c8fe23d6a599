package vallelin.sdk.voice;

import vallelin.sdk.model.SampleRate;

/**
 * Base of the speech recognizers the SDK listens through: prepared for the current ad, started,
 * stopped or cancelled by the ad states.
 */
public abstract class SpeechEngine {
	protected SampleRate sampleRate;
	protected int timeoutMs;

	public SpeechEngine(SampleRate sampleRate, int timeoutMs) {
		this.sampleRate = sampleRate;
		this.timeoutMs = timeoutMs;
	}

	/**
	 * Prepares the recognizer for the current ad.
	 */
	public abstract void initialize();

	public abstract void startRecognition();

	public abstract void cancelRecognition();

	public abstract void stopListening();

	public abstract boolean isListening();
}
