/*
 * Wraps the CallProperties that go with a change in outgoing presentation state, returned as
 * passed in.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;

public class OutgoingPresentationStateChangedEvent extends ServiceEvent {
    private CallProperties properties;

    public OutgoingPresentationStateChangedEvent(CallProperties properties) {
        this.properties = properties;
    }

    public CallProperties getProperties() {
        return properties;
    }
}
