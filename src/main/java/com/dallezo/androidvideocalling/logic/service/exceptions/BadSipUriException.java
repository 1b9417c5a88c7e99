/*
 * Checked exception for a bad SIP URI; the no-argument constructor supplies a default message.
 */
package com.dallezo.androidvideocalling.logic.service.exceptions;

public class BadSipUriException extends Exception {

    public BadSipUriException() {
        this("Bad connection string was provided.");
    }

    public BadSipUriException(String message) {
        super(message);
    }

}
