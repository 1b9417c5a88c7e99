/*
 * Checked exception for a failed initialization. The no-argument form passes no message, so
 * getMessage returns null.
 */
package com.dallezo.androidvideocalling.logic.service.exceptions;

public class VideoCallingInitializationException extends Exception {

    public VideoCallingInitializationException() {
        super();
    }

    public VideoCallingInitializationException(String message) {
        super(message);
    }

}
