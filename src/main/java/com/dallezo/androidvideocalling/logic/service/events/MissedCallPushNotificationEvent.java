/*
 * Holds the caller name, caller id and audio-only flag of a missed call reported by push. It has
 * no getters and does not extend ServiceEvent.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class MissedCallPushNotificationEvent {
    String callerName;
    String callerId;
    boolean audioOnly;

    public MissedCallPushNotificationEvent(String callerName, String callerId, boolean audioOnly) {
        this.callerName = callerName;
        this.callerId = callerId;
        this.audioOnly = audioOnly;
    }
}
