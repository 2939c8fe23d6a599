/*
 * Stand-in for the XVR speech recognizer client (vallelin.xvrclientandroid.XVRRecognizer), which
 * no registry serves. It hands the listening on to android.speech.SpeechRecognizer (whose results
 * the host delivers: a device's recognition service, or Robolectric's ShadowSpeechRecognizer) and
 * reports what it hears through the SpeechNotificationDelegate, on the notification handler.
 */
package vallelin.xvrclientandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import vallelin.xvrclientandroid.structures.SpeechNotificationDelegate;

/**
 * startListening clears the canceled flag and stamps the start time; cancel, reset, a platform
 * error or results set the flag again, and results reach the delegate as sentences, percent
 * confidences and the milliseconds since that start.
 */
public class XVRRecognizer {
	private final int sampleRate;
	private final int maxSpeechDuration;
	private final Context context;
	private String[] grammar = new String[0];
	private Handler notificationHandler;
	private String adUrl;
	private String xvrServer;
	private String audioRoute;
	private String requestKey;
	private boolean applyCompression;
	private SpeechNotificationDelegate delegate;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	private SpeechRecognizer speechRecognizer;
	private volatile boolean canceled = true;
	private long startTime;

	public XVRRecognizer(int sampleRate, Integer maxSpeechDuration, int speechStartLevel, int endingSilenceFrames,
			int minSpeechFrames, int maxInitialSilenceFrames, int frameMs, int cueDelayMs, Context context) {
		this.sampleRate = sampleRate;
		this.maxSpeechDuration = maxSpeechDuration == null ? 0 : maxSpeechDuration.intValue();
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public void setGrammar(String[] grammar) {
		this.grammar = grammar;
	}

	public void setNotifcationHandler(Handler handler) {
		this.notificationHandler = handler;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setXvrServer(String xvrServer) {
		this.xvrServer = xvrServer;
	}

	public void setAdUserAudioRoute(String audioRoute) {
		this.audioRoute = audioRoute;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public void setApplyCompression(boolean applyCompression, Context context) {
		this.applyCompression = applyCompression;
	}

	public void setNotificationDelegate(SpeechNotificationDelegate delegate) {
		this.delegate = delegate;
	}

	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
		this.uncaughtExceptionHandler = handler;
	}

	/**
	 * Creates a fresh platform recognizer for the ad about to listen, on the main thread, where it
	 * must live.
	 */
	public void prepareEngine() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (speechRecognizer != null) {
					speechRecognizer.destroy();
				}
				speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
				speechRecognizer.setRecognitionListener(new Listener());
			}
		});
	}

	public void startListening() {
		canceled = false;
		startTime = System.currentTimeMillis();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (speechRecognizer == null) {
					speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
					speechRecognizer.setRecognitionListener(new Listener());
				}
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
				speechRecognizer.startListening(intent);
			}
		});
	}

	public void cancel() {
		canceled = true;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (speechRecognizer != null) {
					speechRecognizer.cancel();
				}
			}
		});
	}

	/**
	 * Stops listening; what was heard so far still comes back as results.
	 */
	public void reset() {
		canceled = true;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (speechRecognizer != null) {
					speechRecognizer.stopListening();
				}
			}
		});
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	/**
	 * Every delegate call goes through the notification handler when one is set.
	 */
	private void notifyDelegate(Runnable task) {
		if (delegate == null) {
			return;
		}
		if (notificationHandler != null) {
			notificationHandler.post(task);
		} else {
			task.run();
		}
	}

	private final class Listener implements RecognitionListener {
		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
			notifyDelegate(new Runnable() {
				@Override
				public void run() {
					delegate.onSpeechStart();
				}
			});
		}

		@Override
		public void onRmsChanged(final float rmsdB) {
			// The platform's level runs from about -2 to 10 dB; the delegate's adjusted volume is a
			// percentage of that range.
			final float percent = Math.max(0f, Math.min(100f, (rmsdB + 2f) / 12f * 100f));
			notifyDelegate(new Runnable() {
				@Override
				public void run() {
					delegate.onVolumeChange((int) rmsdB, percent);
				}
			});
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
			notifyDelegate(new Runnable() {
				@Override
				public void run() {
					delegate.onSpeechEnd();
				}
			});
		}

		@Override
		public void onError(final int error) {
			canceled = true;
			notifyDelegate(new Runnable() {
				@Override
				public void run() {
					delegate.handleError(new Exception("Speech recognition error " + error));
				}
			});
		}

		@Override
		public void onResults(Bundle results) {
			canceled = true;
			ArrayList<String> heard = results == null ? null
					: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			final String[] sentences = heard == null ? new String[0] : heard.toArray(new String[heard.size()]);
			float[] scores = results == null ? null : results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
			// The recognizer's scores run from 0 to 1; the delegate takes percentages. A sentence
			// without a score counts as fully confident.
			final int[] confidences = new int[sentences.length];
			for (int i = 0; i < sentences.length; i++) {
				confidences[i] = (scores != null && i < scores.length) ? Math.round(scores[i] * 100) : 100;
			}
			final long timespan = System.currentTimeMillis() - startTime;
			notifyDelegate(new Runnable() {
				@Override
				public void run() {
					delegate.onResults(sentences, confidences, timespan);
				}
			});
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	}
}
