package com.dallezo.androidvideocalling.sdk;

/**
 * Used to track SDK initialization
 */
public interface ConXMeSDKInitializeListener {
    /**
     * Callback receives the result of the initialization
     *
     * @param statusCode code of status during initialization
     */
    void onConXMeInitializeResult(ConXMeEnum.InitializationStatus statusCode);
}
