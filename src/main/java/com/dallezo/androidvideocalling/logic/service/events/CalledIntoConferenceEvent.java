/*
 * Carries the remote URI of a request to call into a conference.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class CalledIntoConferenceEvent extends ServiceEvent {
    private String remoteUri;

    public CalledIntoConferenceEvent(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }
}
