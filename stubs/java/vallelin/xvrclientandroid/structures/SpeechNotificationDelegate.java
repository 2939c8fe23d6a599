/*
 * Stand-in for the XVR speech client's notification delegate (vallelin.xvrclientandroid), which
 * is not served by any registry: the callbacks the ad SDK's SpeechListener implements.
 */
package vallelin.xvrclientandroid.structures;

public interface SpeechNotificationDelegate {
	void onVolumeChange(int rmsdB, float adjustedVol);

	void handleError(Exception e);

	void timingCallback(String name, Long elapsedTime);

	void onSpeechEnd();

	void onSpeechStart();

	void onResults(String[] sentences, int[] confidences, long timespan);

	void playCueTone();
}
