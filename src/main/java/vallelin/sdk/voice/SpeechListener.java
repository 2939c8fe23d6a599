/*
 * Fans recognizer notifications out: view callbacks mostly go through the main handler, and SDK
 * events go to the notification center. Each end path (error, speech end, results) posts the
 * view's end task and a SPEECH_ENDED event. Errors also post LISTENING_TIMED_OUT, and results are
 * then stored and broadcast.
 */
package vallelin.sdk.voice;

import java.util.concurrent.CountDownLatch;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.EventData;
import vallelin.sdk.model.EventType;
import vallelin.xvrclientandroid.structures.SpeechNotificationDelegate;

public final class SpeechListener implements SpeechNotificationDelegate {
	
	@Override
	public void onVolumeChange(final int rmsdB, final float adjustedVol) {
		if (XappAds.getInstance().getXappViewManager().getCallback() != null) {
			// A task is posted only if a callback exists when the reading arrives, and it calls
			// onRmsChanged later on the main thread.
			XappAds.getInstance().getXappThreadManager().getMainHandler().post(new VolumeChangeTask(this, rmsdB, adjustedVol));
		}
	}
	
	private void postSpeechEnd() {
		XappAds.getInstance().getXappThreadManager().getMainHandler().post(new SpeechEndTask(this));
	}
	
	@Override
	public void handleError(Exception e) {
		vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_SPEECH_RECOGNITION, e);
		postSpeechEnd();
		XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.SPEECH_ENDED, null));
		XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.LISTENING_TIMED_OUT, e));
	}

    @Override
    public void timingCallback(String name, Long elapsedTime) {
        // Do nothing
    }

	@Override
	public void onSpeechEnd() {
		postSpeechEnd();
		XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.SPEECH_ENDED, null));
	}

	@Override
	public void onSpeechStart() {
		if (XappAds.getInstance().getXappViewManager().getCallback() != null) {
			// This is called directly on the notifying thread, unlike end and volume updates,
			// which go through the main handler.
			XappAds.getInstance().getXappViewManager().getCallback().start();
		}
	}

	@Override
	public void onResults(final String[] sentences, final int[] confidences, final long timespan) {
		postSpeechEnd();
		XappAds.getInstance().getNotificationCenter().post(new EventData(EventType.SPEECH_ENDED, null));
		RecognitionResult result = new RecognitionResult(sentences, confidences, timespan);
		// The result is stored on the director before the event is posted, so listeners reacting
		// to the event can read it there.
		XappAds.getInstance().getAdDirector().recognitionResult = result;
		XappAds.getInstance().getNotificationCenter().post(result);
	}

	@Override
	public final void playCueTone() {
        CountDownLatch lock = new CountDownLatch(1);
        SpeechCueTask cueTask = new SpeechCueTask(this, lock);

        XappAds.getInstance().getXappThreadManager().post(cueTask);
        try {
            // Blocks the recognizer's calling thread until CueCallback counts down; an interrupt
            // is only reported, not rethrown.
            lock.await();
        } catch (Exception ie) {
            vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_AD_PLAYBACK, "Failed to play queue tone for speech recognizer: " + ie.getMessage());
        }
	}
}
