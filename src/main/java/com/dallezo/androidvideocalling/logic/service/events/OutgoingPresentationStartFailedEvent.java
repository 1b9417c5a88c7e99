/*
 * Reports why starting an outgoing presentation failed, as one of two error codes: loading failed,
 * or memory ran out.
 */
package com.dallezo.androidvideocalling.logic.service.events;

public class OutgoingPresentationStartFailedEvent extends ServiceEvent {
   private ErrorCode errorCode;
    public OutgoingPresentationStartFailedEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public enum ErrorCode {
        ERROR_CODE_LOAD_FAILED,
        ERROR_CODE_OUT_OF_MEMORY,

    }




}
