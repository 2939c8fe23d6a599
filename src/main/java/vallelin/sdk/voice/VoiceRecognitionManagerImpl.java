/*
 * Lazily builds one XvrSpeechEngine per manager at 16 kHz with a 6000 ms timeout; initialize only
 * forces that build. The speech config is static, shared by all instances.
 */
package vallelin.sdk.voice;

import com.wordnik.client.model.XVRSpeechConfig;

import vallelin.sdk.XappAds;
import vallelin.sdk.managers.SpeechConfigManager;
import vallelin.sdk.model.SampleRate;

public class VoiceRecognitionManagerImpl implements SpeechConfigManager {
	String className = VoiceRecognitionManagerImpl.class.getName();
	private static XVRSpeechConfig config;
	private SpeechEngine engine;
	private int maxRetries = 3;
	private int timeoutMs = 6000;
	
	@Override
	public final SpeechEngine getRecognizer() {
		if (engine == null) {
			// The engine constructor reads the speech config for its maximum speech duration, so
			// the config must be set first.
			engine = new XvrSpeechEngine(SampleRate.KHZ_16000, timeoutMs, XappAds.getInstance().getApplicationContext());
		}
		
		return engine;
	}
	
	@Override
	public final void initialize() {
		getRecognizer();
	}

	@Override
	public final void setSpeechConfig(XVRSpeechConfig speechConfig) {
		config = speechConfig;
	}

	@Override
	public final XVRSpeechConfig getSpeechConfig() {
		return config;
	}

}
