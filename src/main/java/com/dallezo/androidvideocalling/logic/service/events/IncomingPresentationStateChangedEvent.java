/*
 * Wraps the CallProperties that go with a change in incoming presentation state, returned as
 * passed in.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;

public class IncomingPresentationStateChangedEvent extends ServiceEvent {
    private CallProperties properties;

    public IncomingPresentationStateChangedEvent(CallProperties properties) {
        this.properties = properties;
    }

    public CallProperties getProperties() {
        return properties;
    }
}
