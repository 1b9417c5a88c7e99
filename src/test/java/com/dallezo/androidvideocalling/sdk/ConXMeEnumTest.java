/*
 * Checks how engine call properties translate into the SDK's MeetingStatus and MeetingReasonCode.
 * assertMeeting fills a CallProperties with a state, an engine reason code and a SIP result code.
 * It then runs both translators on what CallProperties reports back through getCallState and
 * getCallFinishedErrorCode. As a result, a mapping is only checked if CallProperties stores and
 * derives the values.
 */
package com.dallezo.androidvideocalling.sdk;

import static org.junit.Assert.assertEquals;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.mediaengine.DVCallMode;
import com.dallezo.mediaengine.DVCallReasonCode;
import com.dallezo.mediaengine.DVCallState;
import com.dallezo.mediaengine.DVRemotePeerType;

import org.junit.Test;

public class ConXMeEnumTest {

    /**
     * Only state, reason code and SIP result code vary; the other arguments to setCallProperties
     * stay fixed for every case.
     */
    private static void assertMeeting(ConXMeEnum.MeetingStatus status, ConXMeEnum.MeetingReasonCode reason,
                                      DVCallState state, DVCallReasonCode reasonCode, int sipResultCode) {
        CallProperties properties = new CallProperties();
        properties.setCallProperties(null, state, DVCallMode.DVCM_ACTIVE, reasonCode, sipResultCode,
                DVRemotePeerType.DV_REMOTE_PEER_UNKNOWN, true, 4, true);
        assertEquals(status, ConXMeEnum.MeetingStatus.translateStateCode(properties.getCallState()));
        // The finished error code depends on both the reason code and the SIP result code, as the
        // 603 and 486 cases show.
        assertEquals(reason, ConXMeEnum.MeetingReasonCode.translateErrorCode(properties.getCallFinishedErrorCode()));
    }

    @Test
    public void callStatesReachTheSdkAsMeetingStatus() {
        // A fresh CallProperties with no state set translates to IDLE.
        ConXMeEnum.MeetingStatus idle = ConXMeEnum.MeetingStatus.translateStateCode(new CallProperties().getCallState());
        assertEquals(ConXMeEnum.MeetingStatus.IDLE, idle);
        assertMeeting(ConXMeEnum.MeetingStatus.CONNECTING, ConXMeEnum.MeetingReasonCode.SUCCESS,
                DVCallState.DVCS_CALL_RINGING, DVCallReasonCode.DVCRC_StillActive, 0);
        // An offering mode already counts as being in the meeting.
        assertMeeting(ConXMeEnum.MeetingStatus.IN_MEETING, ConXMeEnum.MeetingReasonCode.SUCCESS,
                DVCallState.DVCS_MODE_OFFERING, DVCallReasonCode.DVCRC_StillActive, 0);
        assertMeeting(ConXMeEnum.MeetingStatus.ENDED, ConXMeEnum.MeetingReasonCode.SUCCESS,
                DVCallState.DVCS_FINISHED, DVCallReasonCode.DVCRC_Success, 0);
    }

    @Test
    public void failedCallsReachTheSdkWithTheirReason() {
        // The same DVCRC_InviteRejected reason gives INVITE_REJECTED with SIP result 603 but
        // STILL_ACTIVE with 486, so the SIP code chooses between them.
        assertMeeting(ConXMeEnum.MeetingStatus.ENDED, ConXMeEnum.MeetingReasonCode.INVITE_REJECTED,
                DVCallState.DVCS_FINISHED, DVCallReasonCode.DVCRC_InviteRejected, 603);
        assertMeeting(ConXMeEnum.MeetingStatus.ENDED, ConXMeEnum.MeetingReasonCode.STILL_ACTIVE,
                DVCallState.DVCS_FINISHED, DVCallReasonCode.DVCRC_InviteRejected, 486);
        // A call that ends with no media flow reports NETWORK_PROBLEM.
        assertMeeting(ConXMeEnum.MeetingStatus.ENDED, ConXMeEnum.MeetingReasonCode.NETWORK_PROBLEM,
                DVCallState.DVCS_FINISHED, DVCallReasonCode.DVCRC_NoMediaFlow, 0);
    }
}
