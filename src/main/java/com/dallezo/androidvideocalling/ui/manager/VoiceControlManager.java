/*
 * Sets up speech output and speech recognition in sequence, then lets callers listen and speak.
 * initialize starts text-to-speech first. Only when that succeeds is the recognizer initialized,
 * on the main thread, and the result is reported to the InitListener; text-to-speech is released
 * again if the recognizer fails. Recognizer init, startVoiceInput and stopVoiceInput all go
 * through the main-looper handler, which deinitialize clears before it releases both providers.
 * The public methods are synchronized, but the posted runnables run outside that lock.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.dallezo.androidvideocalling.logic.voicecommunication.IVoiceInputProvider;
import com.dallezo.androidvideocalling.logic.voicecommunication.IVoiceOutputProvider;
import com.dallezo.androidvideocalling.logic.voicecommunication.SpeechRecognizerProvider;
import com.dallezo.androidvideocalling.logic.voicecommunication.TextToSpeechProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceControlManager {

	private static final Logger LOG = LoggerFactory
			.getLogger(VoiceControlManager.class);
	/**
	 * Recognizer settings: English, the web-search language model, and at most 3 candidate
	 * transcriptions per utterance.
	 */
	private static final String RECOGNIZER_LANGUAGE = "en";
	private static final int RECOGNIZER_MAX_RESULTS = 3;

	private IVoiceInputProvider voiceInputProvider;
	private IVoiceOutputProvider voiceOutputProvider;
	/**
	 * Becomes true only when the posted recognizer init succeeds. It stays false while that step
	 * is pending.
	 */
	private boolean initialized;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface InitListener {
		void onInitSuccess();

		void onInitFailed();
	}

	public interface InputListener {
		void onInputResults(List<String> results);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public synchronized void initialize(final InitListener listener,
			final Context context) {
		LOG.debug("initialize");
		// Only a completed, successful init is skipped. A call made while the posted recognizer
		// step is still pending goes on and creates new providers.
		if (isInitialized()) {
			LOG.debug("Already initialized, skip");
			return;
		}
		voiceInputProvider = new SpeechRecognizerProvider();
		voiceOutputProvider = new TextToSpeechProvider();

		IVoiceOutputProvider.InitListener ttsInitListener = new IVoiceOutputProvider.InitListener() {
			@Override
			public void onInitSuccess() {
				// initialize speech recognizer on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						LOG.debug("Start voice provider init");
						// deinitialize may have cleared the providers between posting and running.
						if (voiceInputProvider == null) {
							return;
						}
						initialized = voiceInputProvider
								.initialize(context);
						LOG.debug("Voice provider initialized -> "
								+ initialized);
						if (initialized) {
							listener.onInitSuccess();
						} else {
							// Releases text-to-speech so that a failed recognizer init leaves
							// neither provider active.
							voiceOutputProvider.deinitialize();
							listener.onInitFailed();
						}
					}
				});
			}

			@Override
			public void onInitFailed() {
				LOG.error("Voice output init failed");
				// The recognizer is never initialized on this path.
				initialized = false;
				listener.onInitFailed();
			}
		};
		voiceOutputProvider.initialize(context, ttsInitListener);
	}

	public synchronized void startVoiceInput(final InputListener inputListener) {
		LOG.debug("startVoiceInput");
		if (!isInitialized()) {
			LOG.error("Voice communication not initialized");
			return;
		}
		// Both checks run before posting, so nothing is queued for an invalid request.
		if (inputListener == null) {
			LOG.error("Input listener cannot be NULL");
			return;
		}
		// start listening on the main thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each start builds a fresh recognizer intent. Results are forwarded unchanged to
				// the caller's listener.
				voiceInputProvider.startListening(
						new IVoiceInputProvider.Listener() {

							@Override
							public void onVoiceInputResults(
									List<String> inputResults) {
								LOG.debug("onVoiceInputResults received");
								inputListener.onInputResults(inputResults);
							}
						}, prepareRecognizerIntent());
			}
		});
	}

	public synchronized void stopVoiceInput() {
		// stop listening on the main thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				voiceInputProvider.stopListening();
			}
		});
	}

	public synchronized void speakText(String text) {
		LOG.debug("startVoiceInput");
		LOG.debug("speakText -> " + text);
		if (!isInitialized()) {
			LOG.error("Voice communication not initialized");
			return;
		}
		// Text is passed straight to the output provider with no check for null or empty text.
		voiceOutputProvider.speak(text);
	}

	private Intent prepareRecognizerIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				RECOGNIZER_LANGUAGE);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,
				RECOGNIZER_MAX_RESULTS);
		return intent;
	}

	public synchronized void deinitialize() {
		LOG.debug("deinitialize");
		// clear all callbacks first
		handler.removeCallbacksAndMessages(null);
		// Pending posts were dropped above, so none of them can run against the providers cleared
		// below. The recognizer is released only if init succeeded; text-to-speech is always released.
		if (isInitialized()) {
			voiceInputProvider.deinitialize();
		}
		if (voiceOutputProvider != null) {
			voiceOutputProvider.deinitialize();
		}
		voiceOutputProvider = null;
		voiceInputProvider = null;
		// Both providers are now null, so the next initialize builds new ones from scratch.
		initialized = false;
	}
}
