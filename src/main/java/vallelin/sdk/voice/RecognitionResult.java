/*
 * Recognizer output event, posted as RECOGNITION_SUCCEEDED with the sentences as its payload, and
 * also holding the confidences and the overall timespan.
 */
package vallelin.sdk.voice;

import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;

public final class RecognitionResult extends EventData {
    public String[] sentences;
    public int[] confidences;
	private long timespan;

    public RecognitionResult(String[] replySentences, int[] recognitionConfidences, long overallTimespan) {
        super(EventType.RECOGNITION_SUCCEEDED, replySentences);
        sentences = replySentences;
		confidences = recognitionConfidences;
		timespan = overallTimespan;
    }
}
