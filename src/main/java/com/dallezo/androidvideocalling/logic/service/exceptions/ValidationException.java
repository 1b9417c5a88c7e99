/*
 * Checked exception for failed validation; the no-argument constructor supplies a generic default
 * message.
 */
package com.dallezo.androidvideocalling.logic.service.exceptions;

public class ValidationException extends Exception {

    public ValidationException() {
        this("Validation Exception");
    }

    public ValidationException(String message) {
        super(message);
    }

}
