/*
 * Carries whether a newly created call is audio only, a flag set once in the constructor.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class CallCreatedEvent extends ServiceEvent {
    private boolean isAudioOnly;

    public CallCreatedEvent(boolean isAudioOnly) {
        this.isAudioOnly = isAudioOnly;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }
}
