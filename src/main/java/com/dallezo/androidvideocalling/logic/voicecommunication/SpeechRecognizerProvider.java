/*
 * Wraps the Android SpeechRecognizer behind IVoiceInputProvider. initialize checks that a
 * recognition service exists, creates the recognizer and attaches one inner RecognitionListener to
 * it. startListening stores the caller's listener and starts a session, and the inner listener's
 * onResults passes the final match list to whichever listener is stored at that moment.
 * stopListening clears that listener before stopping, so later results are only logged. Calls to
 * start or stop before a successful initialize are logged and ignored.
 */
package com.dallezo.androidvideocalling.logic.voicecommunication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechRecognizerProvider implements IVoiceInputProvider {
    private static final Logger LOG = LoggerFactory.getLogger(SpeechRecognizerProvider.class);

    private boolean initialized;
    private SpeechRecognizer recognizer;
    /**
     * One instance serves every recognizer created by repeated initialize/deinitialize cycles; it
     * reads the outer listener field when results arrive.
     */
    private RecognitionListener recognitionListener = new VoiceRecognitionListener();
    /**
     * Set by startListening and nulled by stopListening; onResults checks it before delivering.
     */
    private Listener listener;

    private boolean isInitialized(){
        return initialized;
    }

    @Override
    public boolean initialize(Context context) {
        LOG.debug("initialize");

        // A repeated initialize returns true without creating a second recognizer.
        if(isInitialized()){
            LOG.debug("Already initialized, skip");
            return true;
        }

        // Returning false leaves initialized false, so startListening and stopListening stay
        // no-ops.
        if(!SpeechRecognizer.isRecognitionAvailable(context)){
            LOG.error("Speech recognition service is not available");
            return false;
        }

        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(recognitionListener);
        LOG.debug("Speech recognizer prepared");

        initialized = true;
        return true;
    }

    @Override
    public void deinitialize() {
        LOG.debug("deinitialize");
        // destroy runs only on a live recognizer; the fields are reset either way, so calling this
        // twice or before initialize only clears state.
        if(isInitialized()){
            recognizer.destroy();
        }
        recognizer = null;
        initialized = false;
    }

    @Override
    public void startListening(Listener listener, Intent recognizerIntent) {
        LOG.debug("startListening");
        if(!isInitialized()){
            LOG.error("Not initialized, failed");
            return;
        }

        // Replaces any earlier listener, so results still pending from a previous session go to
        // the new one.
        this.listener = listener;
        recognizer.startListening(recognizerIntent);
    }

    @Override
    public void stopListening() {
        LOG.debug("stopListening");
        if(!isInitialized()){
            LOG.error("Not initialized, failed");
            return;
        }

        // Cleared first so results the recognizer reports after stopping are not passed on.
        listener = null;
        recognizer.stopListening();
    }

    private class VoiceRecognitionListener implements RecognitionListener
    {
        @Override
        public void onReadyForSpeech(Bundle params)
        {
            LOG.debug("RecognitionListener onReadyForSpeech");
        }
        @Override
        public void onBeginningOfSpeech()
        {}
        @Override
        public void onRmsChanged(float rmsdB)
        {}
        @Override
        public void onBufferReceived(byte[] buffer)
        {}
        @Override
        public void onEndOfSpeech()
        {}
        @Override
        public void onError(int error)
        {
            LOG.debug("RecognitionListener onError -> " + error);
        }
        @Override
        public void onResults(Bundle results)
        {
            LOG.debug("RecognitionListener onResults");

            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            LOG.info("Matches -> " + matches.toString());

            // Null before any startListening or after stopListening, in which case the matches are
            // dropped.
            if(listener != null){
                listener.onVoiceInputResults(matches);
            }
        }
        @Override
        public void onPartialResults(Bundle partialResults)
        {}
        @Override
        public void onEvent(int eventType, Bundle params)
        {
            LOG.debug("RecognitionListener onEvent, type -> " + eventType);
        }
    }
}
