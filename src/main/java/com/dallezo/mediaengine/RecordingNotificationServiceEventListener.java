/*
 * Defines one recording-state callback per kind of subject (conference, participant, remote call
 * endpoint), each receiving the subject, its new DVRecordingSessionState and a DVRSSReasonCode.
 */
package com.dallezo.mediaengine;

public interface RecordingNotificationServiceEventListener extends EventListener
{
    public abstract void onConferenceRecordingStateChanged(
            Conference conference,
            DVRecordingSessionState newRecordingState,
            DVRSSReasonCode reasonCode);

    public abstract void onParticipantRecordingStateChanged(
            Participant participant,
            DVRecordingSessionState newRecordingState,
            DVRSSReasonCode reasonCode);

    public abstract void onRemoteEndpointRecordingStateChanged(
            Call call,
            DVRecordingSessionState newRecordingState,
            DVRSSReasonCode reasonCode);
}
