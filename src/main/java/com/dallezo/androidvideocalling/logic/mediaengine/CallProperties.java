/*
 * Converts media engine call events into an app-level snapshot of one call. setCallProperties maps
 * the engine's state, reason code, SIP result code, peer type and video direction bits into the
 * app's enums, while separate setters record presentation state, call ID and the invite warning.
 * The copy constructor lets a caller start from the previous snapshot and change only what an
 * event touches. Query methods then derive the established, finished, failed, alive, hold,
 * video-direction and presentation answers from the stored fields.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.mediaengine.DVCallMode;
import com.dallezo.mediaengine.DVCallReasonCode;
import com.dallezo.mediaengine.DVCallState;
import com.dallezo.mediaengine.DVMediaMode;
import com.dallezo.mediaengine.DVPresentationReasonCode;
import com.dallezo.mediaengine.DVPresentationState;
import com.dallezo.mediaengine.DVRemotePeerType;

/**
 * The app's view of one call, built from the engine's values. CallHelper fills a new instance (or
 * a copy) on every engine event and then publishes it, so an instance is not changed once handed
 * out. A new instance is an idle call: no state query is true and the finished code is SUCCESS.
 */
public class CallProperties {

    // SIP result codes that tell why an invite was refused
    private static final int SIP_FORBIDDEN = 403;
    private static final int SIP_NOT_FOUND = 404;
    private static final int SIP_ADDRESS_INCOMPLETE = 484;
    private static final int SIP_BUSY_HERE = 486;
    private static final int SIP_SERVICE_UNAVAILABLE = 503;
    private static final int SIP_BUSY_EVERYWHERE = 600;
    private static final int SIP_DECLINE = 603;
    /**
     * Only translateFinishedErrorCode reads these, and only for invites the engine reports as
     * rejected or failed.
     */
    private static final int SIP_DOES_NOT_EXIST_ANYWHERE = 604;

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO_ONLY,
        CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION,
        CALL_MEDIA_TYPE_PRESENTATION_ONLY
    }

    /**
     * translateCallState never yields CALL_STATE_FAILURE; only setCallProperties sets it, for a
     * finished call whose reason code is not a success.
     */
    public enum CallState {
        CALL_STATE_IDLE,
        CALL_STATE_PENDING,
        CALL_STATE_ESTABLISHED,
        CALL_STATE_UPDATING,
        CALL_STATE_FINISHED,
        CALL_STATE_FAILURE
    }

    /**
     * Stays SUCCESS for every state other than a finished one, because setCallProperties resets it
     * before looking at the state.
     */
    public enum CallFinishedErrorCode {
        CALL_FINISHED_ERROR_CODE_SUCCESS,
        CALL_FINISHED_ERROR_CODE_UNKNOWN,
        CALL_FINISHED_ERROR_CODE_BUSY,
        CALL_FINISHED_ERROR_CODE_DECLINED,
        CALL_FINISHED_ERROR_CODE_VIDEO_NUMBER_NOT_FOUND,
        CALL_FINISHED_ERROR_CODE_CONFERENCE_NO_FREE_RESOURCES,
        CALL_FINISHED_ERROR_CODE_CONFERENCE_IS_LOCKED,
        CALL_FINISHED_ERROR_CODE_NO_CONNECTION,
        CALL_FINISHED_ERROR_CODE_INVITE_TIMEOUT,
        CALL_FINISHED_ERROR_TERMINATED_DUE_TO_NETWORK_PROBLEM
    }

    /**
     * The video direction, from the engine's DVMediaMode bits.
     */
    public enum MediaMode {
        INVALID, RECVONLY, SENDONLY, SENDRECV, INACTIVE
    }

    public enum RemotePeerType {
        /**
         * Each constant carries the engine value it stands for, and translate finds a constant by
         * comparing that value.
         */
        PEER_UNKNOWN(DVRemotePeerType.DV_REMOTE_PEER_UNKNOWN),
        PEER_LEGACY(DVRemotePeerType.DV_REMOTE_PEER_LEGACY),
        PEER_C3CONNECT(DVRemotePeerType.DV_REMOTE_PEER_C3_CONNECT),
        PEER_C3CROOM(DVRemotePeerType.DV_REMOTE_PEER_C3C_ROOM),
        PEER_C3CADHOCK(DVRemotePeerType.DV_REMOTE_PEER_C3C_ADHOCK),
        PEER_C3CAUTOATTENDANT(DVRemotePeerType.DV_REMOTE_PEER_C3C_AUTOATTENDANT),
        PEER_C3CGATEWAY(DVRemotePeerType.DV_REMOTE_PEER_C3C_GATEWAY),
        PEER_C3CSTACKED(DVRemotePeerType.DV_REMOTE_PEER_C3C_STACKED),
        PEER_C3CONFERENCE(DVRemotePeerType.DV_REMOTE_PEER_C3C_CONFERENCE);

        private final DVRemotePeerType dvRemotePeerType;

        RemotePeerType(DVRemotePeerType dvRemotePeerType) {
            this.dvRemotePeerType = dvRemotePeerType;
        }

        /**
         * Linear search over values(); an engine value that no constant carries falls back to
         * PEER_UNKNOWN instead of throwing.
         */
        static RemotePeerType translate(DVRemotePeerType dvRemotePeerType) {
            for (RemotePeerType type : values()) {
                if (type.dvRemotePeerType == dvRemotePeerType) {
                    return type;
                }
            }
            return PEER_UNKNOWN;
        }
    }

    private String callID;
    /**
     * The defaults describe an idle call: callMode starts null, so neither hold query is true, and
     * videoMode INVALID makes both video-direction queries false.
     */
    private CallState callState = CallState.CALL_STATE_IDLE;
    private CallFinishedErrorCode callFinishedErrorCode = CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS;
    private DVCallMode callMode;
    private RemotePeerType remotePeerType = RemotePeerType.PEER_UNKNOWN;
    private boolean isConferenceCall;
    private boolean hasVideo;
    private MediaMode videoMode = MediaMode.INVALID;
    private boolean hasAudio;
    /**
     * The presentation fields stay null until their setters run, so every presentation query
     * returns false before then; setCallProperties never touches them.
     */
    private DVPresentationState incomingPresentationState;
    private DVPresentationReasonCode incomingPresentationReasonCode;
    private DVPresentationState outgoingPresentationState;
    private DVPresentationReasonCode outgoingPresentationReasonCode;
    private String sipInviteWarningMessage;

    public CallProperties() {
    }

    /**
     * Copies every field one by one, so a snapshot can be taken and then changed by one event
     * without altering the previous one; a field added to the class must also be added here or
     * copies lose it.
     */
    public CallProperties(CallProperties other) {
        callID = other.callID;
        callState = other.callState;
        callFinishedErrorCode = other.callFinishedErrorCode;
        callMode = other.callMode;
        remotePeerType = other.remotePeerType;
        isConferenceCall = other.isConferenceCall;
        hasVideo = other.hasVideo;
        videoMode = other.videoMode;
        hasAudio = other.hasAudio;
        incomingPresentationState = other.incomingPresentationState;
        incomingPresentationReasonCode = other.incomingPresentationReasonCode;
        outgoingPresentationState = other.outgoingPresentationState;
        outgoingPresentationReasonCode = other.outgoingPresentationReasonCode;
        sipInviteWarningMessage = other.sipInviteWarningMessage;
    }

    /**
     * A finished call whose reason code is not a success becomes CALL_STATE_FAILURE. The call
     * counts as a conference call when its remote contact carries the conference marker.
     */
    public void setCallProperties(com.dallezo.mediaengine.CallInfo callInfo, DVCallState state, DVCallMode mode, DVCallReasonCode reasonCode,
                                  int sipResultCode, DVRemotePeerType peerType, boolean hasVideo, int videoMode,
                                  boolean hasAudio) {
        // Worked case: DVCS_FINISHED with DVCRC_InviteRejected and SIP 486 gives FINISHED, then
        // BUSY, then CALL_STATE_FAILURE; the same state with DVCRC_Success stays FINISHED with
        // SUCCESS.
        callState = translateCallState(state);
        // Reset on every call so that a copy of an earlier failed snapshot does not keep its old
        // finished code once the state is no longer finished.
        callFinishedErrorCode = CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS;
        if (callState == CallState.CALL_STATE_FINISHED) {
            callFinishedErrorCode = translateFinishedErrorCode(reasonCode, sipResultCode);
            if (callFinishedErrorCode != CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS) {
                callState = CallState.CALL_STATE_FAILURE;
            }
        }
        // Only the engine-derived fields are overwritten; callID, presentation state and the
        // invite warning keep whatever the instance already held.
        callMode = mode;
        remotePeerType = RemotePeerType.translate(peerType);
        // A null callInfo counts as not a conference call rather than failing.
        isConferenceCall = callInfo != null && VideoCallingUtility.isC3CRemoteContact(callInfo.getRemoteContact());
        this.hasVideo = hasVideo;
        this.videoMode = translateMediaMode(videoMode);
        this.hasAudio = hasAudio;
    }

    public void setIncomingPresentationState(DVPresentationState state, DVPresentationReasonCode reasonCode) {
        incomingPresentationState = state;
        incomingPresentationReasonCode = reasonCode;
    }

    public void setOutgoingPresentationState(DVPresentationState state, DVPresentationReasonCode reasonCode) {
        outgoingPresentationState = state;
        outgoingPresentationReasonCode = reasonCode;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public void setSipInviteWarningMessage(String sipInviteWarningMessage) {
        this.sipInviteWarningMessage = sipInviteWarningMessage;
    }

    /**
     * From the engine's state alone, so a finished call is FINISHED here, never FAILURE.
     */
    public static CallState translateCallState(DVCallState state) {
        // A missing state reads as idle, so a call with no engine state is alive but not
        // established.
        if (state == null) {
            return CallState.CALL_STATE_IDLE;
        }
        switch (state) {
            case DVCS_EARLY_CALL_PREPARING:
            case DVCS_CALL_PREPARING:
            case DVCS_CALL_INVITING:
            case DVCS_CALL_RINGING:
            case DVCS_EARLY_RECV_RINGING:
            case DVCS_RECV_RINGING:
            case DVCS_RECV_PREPARING:
            case DVCS_RECV_ACCEPTING:
                return CallState.CALL_STATE_PENDING;
            case DVCS_ESTABLISHED:
                return CallState.CALL_STATE_ESTABLISHED;
            case DVCS_MODE_PREPARING:
            case DVCS_MODE_OFFERING:
            case DVCS_MODE_REPLYING:
            case DVCS_TRANSFER_IN_PROGRESS:
            case DVCS_TRANSFER_OFFERED:
            case DVCS_TRANSFER_ACCEPTED:
                return CallState.CALL_STATE_UPDATING;
            case DVCS_FINISHED:
                return CallState.CALL_STATE_FINISHED;
            // Any engine state not listed above also reads as idle.
            default:
                return CallState.CALL_STATE_IDLE;
        }
    }

    /**
     * A refused invite is told apart by its SIP result code.
     */
    private static CallFinishedErrorCode translateFinishedErrorCode(DVCallReasonCode reasonCode, int sipResultCode) {
        // A null reason code is UNKNOWN, so a finished call with no reason ends up as
        // CALL_STATE_FAILURE in setCallProperties.
        if (reasonCode == null) {
            return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_UNKNOWN;
        }
        switch (reasonCode) {
            case DVCRC_Success:
                return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS;
            case DVCRC_InviteRejected:
            case DVCRC_InviteFailed:
                // Only rejected or failed invites look at the SIP code: 603 gives DECLINED, 404
                // gives VIDEO_NUMBER_NOT_FOUND, and a code not listed, such as 480, gives UNKNOWN.
                switch (sipResultCode) {
                    case SIP_BUSY_HERE:
                    case SIP_BUSY_EVERYWHERE:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_BUSY;
                    case SIP_DECLINE:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_DECLINED;
                    case SIP_NOT_FOUND:
                    case SIP_ADDRESS_INCOMPLETE:
                    case SIP_DOES_NOT_EXIST_ANYWHERE:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_VIDEO_NUMBER_NOT_FOUND;
                    case SIP_SERVICE_UNAVAILABLE:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_CONFERENCE_NO_FREE_RESOURCES;
                    case SIP_FORBIDDEN:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_CONFERENCE_IS_LOCKED;
                    default:
                        return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_UNKNOWN;
                }
            // The remaining reasons ignore the SIP result code entirely.
            case DVCRC_InviteTimeout:
                return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_INVITE_TIMEOUT;
            case DVCRC_NoConnection:
            case DVCRC_DNSLookupFailed:
                return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_NO_CONNECTION;
            case DVCRC_NoMediaFlow:
            case DVCRC_ICEProbingFailed:
                return CallFinishedErrorCode.CALL_FINISHED_ERROR_TERMINATED_DUE_TO_NETWORK_PROBLEM;
            default:
                return CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_UNKNOWN;
        }
    }

    /**
     * Sending and receiving wins over one direction, and a direction wins over INACTIVE, so the
     * ANYMODE bits read as SENDRECV and INACTIVE|RECVONLY as RECVONLY.
     */
    private static MediaMode translateMediaMode(int mode) {
        // Each test only checks whether its bits overlap the mode, and the first match returns; a
        // mode of 0 matches none and gives INVALID.
        if ((mode & DVMediaMode.DVMM_SENDRECV) != 0) {
            return MediaMode.SENDRECV;
        }
        if ((mode & DVMediaMode.DVMM_SENDONLY) != 0) {
            return MediaMode.SENDONLY;
        }
        if ((mode & DVMediaMode.DVMM_RECVONLY) != 0) {
            return MediaMode.RECVONLY;
        }
        if ((mode & DVMediaMode.DVMM_INACTIVE) != 0) {
            return MediaMode.INACTIVE;
        }
        return MediaMode.INVALID;
    }

    public String getCallID() {
        return callID;
    }

    public CallState getCallState() {
        return callState;
    }

    public CallFinishedErrorCode getCallFinishedErrorCode() {
        return callFinishedErrorCode;
    }

    public RemotePeerType getRemotePeerType() {
        return remotePeerType;
    }

    public MediaMode getVideoMode() {
        return videoMode;
    }

    public String getSipInviteWarningMessage() {
        return sipInviteWarningMessage;
    }

    /**
     * Media renegotiation and transfer (UPDATING) keep a call established.
     */
    public boolean isCallEstablished() {
        return callState == CallState.CALL_STATE_ESTABLISHED || callState == CallState.CALL_STATE_UPDATING;
    }

    public boolean isCallFinished() {
        return callState == CallState.CALL_STATE_FINISHED;
    }

    public boolean isCallFailed() {
        return callState == CallState.CALL_STATE_FAILURE;
    }

    /**
     * True for IDLE, PENDING, ESTABLISHED and UPDATING alike, so a call that has not started yet
     * also counts as alive.
     */
    public boolean isCallAlive() {
        return !isCallFinished() && !isCallFailed();
    }

    /**
     * On hold from either side.
     */
    public boolean isOnHold() {
        return callMode == DVCallMode.DVCM_LOCAL_HOLD || callMode == DVCallMode.DVCM_REMOTE_HOLD;
    }

    public boolean isOnLocalHold() {
        return callMode == DVCallMode.DVCM_LOCAL_HOLD;
    }

    /**
     * Looks only at hasVideo, so a call with neither audio nor video also reports audio-only.
     */
    public boolean isAudioOnly() {
        return !hasVideo;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean hasIncomingVideo() {
        // Both the video flag and the direction must agree: hasVideo false with SENDRECV still
        // gives false, as does hasVideo true with INACTIVE or INVALID.
        return hasVideo && (videoMode == MediaMode.SENDRECV || videoMode == MediaMode.RECVONLY);
    }

    public boolean hasOutgoingVideo() {
        return hasVideo && (videoMode == MediaMode.SENDRECV || videoMode == MediaMode.SENDONLY);
    }

    public boolean isIncomingPresentationActive() {
        // Only DVPS_ACTIVE counts here; a presentation that is still starting is reported by
        // isIncomingPresentationStarting instead.
        return incomingPresentationState == DVPresentationState.DVPS_ACTIVE;
    }

    public boolean isIncomingPresentationStarting() {
        return incomingPresentationState == DVPresentationState.DVPS_STARTING;
    }

    public boolean isOutgoingPresentationActive() {
        return outgoingPresentationState == DVPresentationState.DVPS_ACTIVE;
    }

    public boolean isOutgoingPresentationStarting() {
        return outgoingPresentationState == DVPresentationState.DVPS_STARTING;
    }

    public boolean isConferenceCall() {
        return isConferenceCall;
    }

    /**
     * Lists every field; unset ones print as null, and each presentation state is joined to its
     * reason code with a slash.
     */
    public String printCallProperties() {
        return "CallProperties{callID=" + callID
                + ", callState=" + callState
                + ", callFinishedErrorCode=" + callFinishedErrorCode
                + ", callMode=" + callMode
                + ", remotePeerType=" + remotePeerType
                + ", isConferenceCall=" + isConferenceCall
                + ", hasVideo=" + hasVideo
                + ", videoMode=" + videoMode
                + ", hasAudio=" + hasAudio
                + ", incomingPresentation=" + incomingPresentationState + "/" + incomingPresentationReasonCode
                + ", outgoingPresentation=" + outgoingPresentationState + "/" + outgoingPresentationReasonCode
                + ", sipInviteWarningMessage=" + sipInviteWarningMessage + "}";
    }
}
