package com.dallezo.androidvideocalling.logic.voicecommunication;

import android.content.Context;

public interface IVoiceOutputProvider {

    /**
     * @param context either Application context, Activity context or Service context (use App context if unsure)
     */
    void initialize(Context context, InitListener initListener);
    void deinitialize();

    void speak(String text);

    /**
     * The result arrives later through these callbacks. A repeat initialize while already
     * initialized fires neither callback.
     */
    interface InitListener {
        void onInitFailed();
        void onInitSuccess();
    }
}
