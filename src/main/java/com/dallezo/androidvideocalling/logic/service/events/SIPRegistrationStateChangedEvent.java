/*
 * Reports a SIP registration state together with an error code. Both values are EndpointHelper
 * enums that are set only in the constructor.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;

public class SIPRegistrationStateChangedEvent extends ServiceEvent{
    private EndpointHelper.SipRegistrationState sipRegistrationState;
    /**
     * Stored next to the state in every instance. This class does not tie the code to any
     * particular state, so readers decide when it applies.
     */
    private EndpointHelper.SipRegistrationErrorCode sipRegistrationErrorCode;
    public SIPRegistrationStateChangedEvent(EndpointHelper.SipRegistrationState sipRegistrationState, EndpointHelper.SipRegistrationErrorCode sipRegistrationErrorCode) {
        this.sipRegistrationState = sipRegistrationState;
        this.sipRegistrationErrorCode = sipRegistrationErrorCode;
    }

    public EndpointHelper.SipRegistrationState getSipRegistrationState() {
        return sipRegistrationState;
    }

    public EndpointHelper.SipRegistrationErrorCode getSipRegistrationErrorCode() {
        return sipRegistrationErrorCode;
    }
}
