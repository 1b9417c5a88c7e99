/*
 * Reports a new state of the local participant from the media engine, together with its reason
 * code. Both are stored as passed to the constructor and returned unchanged by the two getters.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;

public class SelfParticipantStateChangedEvent extends ServiceEvent {
    private DVParticipantState state;
    private DVParticipantReasonCode reasonCode;

    public SelfParticipantStateChangedEvent(DVParticipantState state, DVParticipantReasonCode reasonCode) {
        this.state = state;
        this.reasonCode = reasonCode;
    }

    public DVParticipantState getState() {
        return state;
    }

    public DVParticipantReasonCode getReasonCode() {
        return reasonCode;
    }
}
