/*
 * Checked exception for a controller in an illegal state; the no-argument constructor supplies a
 * generic message.
 */
package com.dallezo.androidvideocalling.logic.service.exceptions;

public class IllegalControllerStateException extends Exception {

    public IllegalControllerStateException() {
        this("Illegal state of object.");
    }

    public IllegalControllerStateException(String message) {
        super(message);
    }

}
