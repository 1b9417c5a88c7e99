package com.dallezo.androidvideocalling.sdk;

/**
 * Listener for events when meeting ended
 */
public interface ConXMeSDKMeetingEndedListener {
    /**
     * Called when the conference of the current meeting ends.
     */
    void onMeetingEnded();
}
