/*
 * Preloads the ad's five audio cues and its close image in parallel, and blocks until every load
 * has reported back. Cue URLs from the InitializeReply replace the built-in defaults when given;
 * the close image always uses its default. All six loads share one CueLoadCallback, which counts a
 * CountDownLatch down and gathers errors. After waiting on the latch, loadResources throws the
 * first error recorded, if any.
 */
package vallelin.sdk.service;

import android.graphics.Bitmap;

import com.wordnik.client.model.InitializeReply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.model.AdImage;
import vallelin.sdk.model.AudioAsset;

public class AdCueLoader {
	
	//Ad cue defaults
	public String busyCueUrl = "http://static.media-cdn.example/audio/defaults/ads_default_busy_cue.mp3";
	public String introCueUrl = "http://static.media-cdn.example/audio/defaults/ads_default_introductory_cue.mp3";
	public String listeningCueUrl = "http://static.media-cdn.example/audio/defaults/ads_default_listening_start_cue.mp3";
	public String failureCueUrl = "http://static.media-cdn.example/audio/defaults/ads_default_recognition_failure_cue.mp3";
	public String successCueUrl = "http://static.media-cdn.example/audio/defaults/ads_default_recognition_success_cue.mp3";
	
	public String closeImageUrl = "http://static.media-cdn.example/images/ads_close.png";
		
	public boolean loaded = false;
		
	//Models
	public AdImage closeImage = null;
	public AudioAsset busyCue = null;
	public AudioAsset failureCue = null;
	public AudioAsset introCue = null;
	public AudioAsset listeningCue = null;
	public AudioAsset successCue = null;
	public Bitmap bitmap = null;

	private String tag = AdCueLoader.class.getName();

	/**
	 * If the system set cue URL is different chose that one.
	 *
	 * @param defaultURL		default URL
	 * @param replyURL			system set reply version of this URL
	 */
	private static String chooseUrl(String defaultURL, String replyURL) {
		// Keeps the default when the reply gives null or the same URL. For example, a null
		// busy-cue URL in the reply yields busyCueUrl. defaultURL must not be null.
		if (replyURL != null && !defaultURL.equals(replyURL)) {
			return replyURL;
		} else {
			return defaultURL;
		}
	}

	//Preload all images and sounds
	public final void loadResources(final InitializeReply reply) {

		// Must equal the number of load calls below. With fewer, the await would return before
		// every asset finished; with more, it would never return.
		int numberofLoadTasks = 6;

		final CountDownLatch latch = new CountDownLatch(numberofLoadTasks);
		final List<vallelin.sdk.model.Error> errors = new ArrayList<vallelin.sdk.model.Error>();

		busyCue = new AudioAsset(chooseUrl(busyCueUrl,reply.getBusyCueUrl()));
		failureCue = new AudioAsset(chooseUrl(failureCueUrl,reply.getRecognitionFailureCueUrl()));
		introCue = new AudioAsset(chooseUrl(introCueUrl,reply.getIntroductoryCueUrl()));
		listeningCue = new AudioAsset(chooseUrl(listeningCueUrl,reply.getListeningStartCueUrl()));
		successCue = new AudioAsset(chooseUrl(successCueUrl,reply.getRecognitionSuccessCueUrl()));
		closeImage = new AdImage(closeImageUrl);


		Callback callback = new CueLoadCallback(this,latch,errors);

		busyCue.load(5000, callback);
		failureCue.load(5000, callback);
		introCue.load(5000, callback);
		listeningCue.load(5000, callback);
		successCue.load(5000, callback);
		closeImage.load(5000, callback);

		try {
			// Waits with no time limit, so it returns only after each asset's callback has fired
			// once.
			latch.await();
		} catch (InterruptedException err) {
			throw vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR,
					"Advertisement did not load properly. Ad cue service start interrupted");
		}

		// Only the first error is rethrown, with its code kept; later errors are dropped.
		if (errors.size() > 0) {
			vallelin.sdk.model.Error firstError = errors.get(0);
			throw vallelin.sdk.model.Error.handle(firstError.getCode(), firstError, firstError.getMessage());
		}
	}
}
