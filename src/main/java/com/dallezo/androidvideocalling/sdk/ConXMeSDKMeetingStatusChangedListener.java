package com.dallezo.androidvideocalling.sdk;

/**
 * Used to track the meeting status changes
 */
public interface ConXMeSDKMeetingStatusChangedListener {
    /**
     * Callback receives information about the current status of the meeting
     *
     * @param statusCode code of current status
     * @param reasonCode if exist, this parameter contains the reason for the completion of the meeting
     */
    void onMeetingStatusChanged(ConXMeEnum.MeetingStatus statusCode, ConXMeEnum.MeetingReasonCode reasonCode);
}
