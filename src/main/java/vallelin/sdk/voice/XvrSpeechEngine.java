/*
 * Adapts the XVR recognizer to SpeechEngine; the static recognizer is built by the first engine
 * and reused. initialize needs a director session with an ad: it builds the grammar from action
 * phrases, wires settings and handlers, then calls prepareEngine.
 */
package vallelin.sdk.voice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.SampleRate;
import vallelin.xvrclientandroid.XVRRecognizer;

public final class XvrSpeechEngine extends SpeechEngine {
	private static XVRRecognizer recognizer;
	private SpeechListener speechListener;
	
	public XvrSpeechEngine(SampleRate sampleRate, int timeoutMs, Context applicationContext) {
		super(sampleRate, timeoutMs);

        if (recognizer == null) {
            // Built only once, so later engines keep the first sample rate, duration and context
            // and ignore their own arguments.
            recognizer = new XVRRecognizer(sampleRate.value, XappAds.getInstance().getVoiceRecognitionManager().getSpeechConfig().getMaxSpeechDuration(), 45, 5, 2, 8, 50, 1000, applicationContext);
        }
		speechListener = new SpeechListener();
	}

	@Override
	public final void initialize() {
		List<String> actionNames = new ArrayList<String>();
		for (AdAction action : XappAds.getInstance().getAdDirector().session.ad.getActions()) {
			// Whitespace is stripped, so a phrase such as "call now" enters the grammar as
			// "callnow".
			String speechString = action.type.phrase.replaceAll("\\s", "");
			actionNames.add(speechString);
		}
		
		recognizer.setGrammar(actionNames.toArray(new String[actionNames.size()]));
		recognizer.setNotifcationHandler(XappAds.getInstance().getXappThreadManager().getWorkerHandler());
		recognizer.setAdUrl(XappAds.getInstance().getXappStateManager().getServerUrl());
		recognizer.setXvrServer(XappAds.getInstance().getXappStateManager().getXvrServer());
		recognizer.setAdUserAudioRoute(XappAds.getInstance().getDeviceInformation().getAudioRoute());
		recognizer.setRequestKey(XappAds.getInstance().getAdDirector().session.ad.getRequestKey());
		recognizer.setApplyCompression(true, XappAds.getInstance().getApplicationContext());
		// Each initialize replaces the delegate, so the shared recognizer reports to whichever
		// engine was initialized last.
		recognizer.setNotificationDelegate(speechListener);
		recognizer.setUncaughtExceptionHandler(XappAds.getInstance().getExceptionHandler());
		recognizer.prepareEngine();
	}

	@Override
	public final void cancelRecognition() {
		recognizer.cancel();
	}

	@Override
	public final void stopListening() {
		recognizer.reset();
	}

	@Override
	public final boolean isListening() {
		return !recognizer.isCanceled();
	}

	@Override
	public final void startRecognition() {
		recognizer.startListening();
	}
}
