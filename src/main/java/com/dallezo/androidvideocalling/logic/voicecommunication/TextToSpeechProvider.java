/*
 * Wraps Android TextToSpeech behind IVoiceOutputProvider. initialize creates the engine, whose
 * setup finishes asynchronously; initialized becomes true only when the OnInitListener reports
 * SUCCESS, and the caller's InitListener is told the outcome either way. deinitialize shuts the
 * engine down and resets the flag.
 */
package com.dallezo.androidvideocalling.logic.voicecommunication;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextToSpeechProvider implements IVoiceOutputProvider {
    private static final Logger LOG = LoggerFactory.getLogger(TextToSpeechProvider.class);

    private boolean initialized;
    private TextToSpeech textToSpeech;

    private boolean isInitialized(){
        return initialized;
    }

    @Override
    public void initialize(Context context, final InitListener initListener) {
        LOG.debug("initialize");

        // Only skips once the engine has reported success; a call while setup is still pending
        // builds a new engine.
        if(isInitialized()){
            LOG.debug("Already initialized, skip");
            return;
        }

        TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if(status == TextToSpeech.SUCCESS){
                    LOG.debug("TextToSpeech initialized");

                    initialized = true;
                    initListener.onInitSuccess();
                } else {
                    LOG.error("TextToSpeech init failed, status=" + status);

                    initialized = false;
                    initListener.onInitFailed();
                }
            }
        };

        // An engine left from a failed or pending setup is shut down before it is replaced.
        if(textToSpeech != null){
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context, onInitListener);
    }

    @Override
    public void deinitialize() {
        LOG.debug("deinitialize");

        if(textToSpeech != null){
            textToSpeech.shutdown();
        }
        textToSpeech = null;
        initialized = false;
    }

    @Override
    public void speak(String text) {
        LOG.debug("speak");

        // The four-argument overload, taking params and an utterance id, exists from API 21; older
        // devices use the three-argument form. QUEUE_FLUSH drops anything still queued or being
        // spoken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
