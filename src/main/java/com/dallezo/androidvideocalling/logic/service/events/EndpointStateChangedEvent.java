/*
 * Carries a new EndpointHelper.EndpointState value, which is set in the constructor and returned
 * unchanged by getState. There is no other payload.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;

public class EndpointStateChangedEvent extends ServiceEvent {
    private EndpointHelper.EndpointState endpointState;

    public EndpointStateChangedEvent(EndpointHelper.EndpointState endpointState) {
        this.endpointState = endpointState;
    }

    public EndpointHelper.EndpointState getState() {
        return endpointState;
    }
}
