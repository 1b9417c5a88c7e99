/*
 * Holds the public SDK enums and the static methods that turn internal call and engine codes into
 * them. Each translator switches over an internal enum and maps several internal values onto one
 * SDK value, with a default branch that catches any internal value not listed. Callers get a
 * coarser view: call states become four meeting statuses, call-finished error codes become meeting
 * reason codes, and engine initialization failure codes become initialization results.
 */
package com.dallezo.androidvideocalling.sdk;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.service.MediaEngineController;

public class ConXMeEnum {

    /**
     * Lifecycle of a meeting as exposed by the SDK, filled from CallProperties.CallState.
     */
    public enum MeetingStatus {
        IDLE, CONNECTING, IN_MEETING, ENDED;

        /**
         * Translates internal call state to user-friendly SDK state object
         */
        public static MeetingStatus translateStateCode(CallProperties.CallState callState){
            MeetingStatus meetingStatus;

            switch (callState){
                // A call that is being updated still counts as in the meeting, the same as an
                // established one.
                case CALL_STATE_ESTABLISHED:
                case CALL_STATE_UPDATING:
                    meetingStatus = MeetingStatus.IN_MEETING;
                    break;
                case CALL_STATE_PENDING:
                    meetingStatus = MeetingStatus.CONNECTING;
                    break;
                // Both a normal finish and a failure report ENDED; the cause is carried by
                // MeetingReasonCode.
                case CALL_STATE_FINISHED:
                case CALL_STATE_FAILURE:
                    meetingStatus = MeetingStatus.ENDED;
                    break;
                // Any other call state, including ones added to CallState later, maps to IDLE.
                default:
                    meetingStatus = MeetingStatus.IDLE;
                    break;
            }

            return meetingStatus;
        }
    }

    /**
     * The list of possible reasons a meeting ended
     */
    public enum MeetingReasonCode {
        SUCCESS, UNKNOWN, STILL_ACTIVE, INVITE_REJECTED, INVITE_FAILED, WRONG_ROOM_NUMBER, NO_CONNECTION, INVITE_TIMEOUT, NETWORK_PROBLEM;

        /**
         * Translates internal error code to user-friendly SDK error code object (that has higher level of abstraction)
         */
        protected static MeetingReasonCode translateErrorCode(CallProperties.CallFinishedErrorCode callFinishedErrorCode){
            MeetingReasonCode reasonCode;

            switch (callFinishedErrorCode){
                case CALL_FINISHED_ERROR_CODE_SUCCESS:
                    reasonCode = MeetingReasonCode.SUCCESS;
                    break;
                // A busy result is reported as STILL_ACTIVE.
                case CALL_FINISHED_ERROR_CODE_BUSY:
                    reasonCode = MeetingReasonCode.STILL_ACTIVE;
                    break;
                case CALL_FINISHED_ERROR_CODE_DECLINED:
                    reasonCode = MeetingReasonCode.INVITE_REJECTED;
                    break;
                case CALL_FINISHED_ERROR_CODE_VIDEO_NUMBER_NOT_FOUND:
                    reasonCode = MeetingReasonCode.WRONG_ROOM_NUMBER;
                    break;
                // No free resources and a locked conference both become INVITE_FAILED, so callers
                // cannot tell them apart.
                case CALL_FINISHED_ERROR_CODE_CONFERENCE_NO_FREE_RESOURCES:
                case CALL_FINISHED_ERROR_CODE_CONFERENCE_IS_LOCKED:
                    reasonCode = MeetingReasonCode.INVITE_FAILED;
                    break;
                case CALL_FINISHED_ERROR_CODE_NO_CONNECTION:
                    reasonCode = MeetingReasonCode.NO_CONNECTION;
                    break;
                case CALL_FINISHED_ERROR_CODE_INVITE_TIMEOUT:
                    reasonCode = MeetingReasonCode.INVITE_TIMEOUT;
                    break;
                case CALL_FINISHED_ERROR_TERMINATED_DUE_TO_NETWORK_PROBLEM:
                    reasonCode = MeetingReasonCode.NETWORK_PROBLEM;
                    break;
                // Explicitly unknown codes and any code not listed above both map to UNKNOWN.
                case CALL_FINISHED_ERROR_CODE_UNKNOWN:
                default:
                    reasonCode = MeetingReasonCode.UNKNOWN;
                    break;
            }

            return reasonCode;
        }
    }

    /**
     * The list of possible initialization results
     */
    public enum InitializationStatus {
        SUCCESS, FAILED, LICENSE_EXPIRED, LICENSE_INVALID, UNKNOWN;

        /**
         * Translates internal error code to user-friendly SDK error code object (that has higher level of abstraction)
         */
        protected static InitializationStatus translateInitializationCode(MediaEngineController.MECInitializationFailureCode mecInitializationFailureCode){
            InitializationStatus initializationStatus;

            // Expired and invalid licenses both map to FAILED.
            switch (mecInitializationFailureCode){
                case MEC_FAILURE_LICENSE_EXPIRED:
                    initializationStatus = InitializationStatus.FAILED;
                    break;
                case MEC_FAILURE_LICENSE_INVALID:
                    initializationStatus = InitializationStatus.FAILED;
                    break;
                case MEC_FAILURE_UNKNOWN:
                    initializationStatus = InitializationStatus.UNKNOWN;
                    break;
                // Any code not listed, including a value that is not a failure, maps to SUCCESS.
                default:
                    initializationStatus = InitializationStatus.SUCCESS;
                    break;
            }

            return initializationStatus;
        }
    }

    /**
     * The list of possible languages the SDK can be set to
     */
    public enum Language {
        /**
         * Values accepted and returned by the setUILanguage and getUILanguage methods of the SDK
         * interface.
         */
        ENGLISH, CHINESE
    }
}
