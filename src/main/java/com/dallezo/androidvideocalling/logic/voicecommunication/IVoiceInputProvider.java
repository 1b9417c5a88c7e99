package com.dallezo.androidvideocalling.logic.voicecommunication;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Speech-to-text source. initialize must succeed before startListening has any effect, and results
 * go to the listener from the latest startListening.
 */
public interface IVoiceInputProvider {

    /**
     * @param context either Application context, Activity context or Service context (use App context if unsure)
     */
    boolean initialize(Context context);
    void deinitialize();

    void startListening(Listener listener, Intent recognizerIntent);
    void stopListening();

    interface Listener {
        /**
         * Receives the candidate transcriptions the recognizer returned for one utterance.
         */
        void onVoiceInputResults(List<String> results);
    }
}
