/*
 * Reports completion of a user action, with the conference control reason code from the media
 * engine.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.mediaengine.DVConferenceControlReasonCode;

public class UserActionCompleteEvent extends ServiceEvent {
    private DVConferenceControlReasonCode reasonCode;

    public UserActionCompleteEvent(DVConferenceControlReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }

    public DVConferenceControlReasonCode getReasonCode() {
        return reasonCode;
    }
}
