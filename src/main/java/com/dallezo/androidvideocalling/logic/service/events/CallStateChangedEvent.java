/*
 * Wraps the CallProperties for a call state change; the getter returns the same object the
 * constructor received.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;

public class CallStateChangedEvent extends ServiceEvent {
    private CallProperties properties;

    public CallStateChangedEvent(CallProperties properties) {
        this.properties = properties;
    }

    public CallProperties getProperties() {
        return properties;
    }
}
