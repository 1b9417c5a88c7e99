/*
 * Carries a new EndpointHelper.IceState value for subscribers; getState returns the constructor
 * argument unchanged.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;

public class IceStateChangedEvent extends ServiceEvent {
    private EndpointHelper.IceState iceState;

    public IceStateChangedEvent(EndpointHelper.IceState iceState) {
        this.iceState = iceState;
    }

    public EndpointHelper.IceState getState() {
        return iceState;
    }
}
