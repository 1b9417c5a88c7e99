/*
 * Checked exception for calling a helper in the wrong state; MediaEngineHelper throws a subclass
 * of it.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.exceptions;

public class IllegalHelperStateException extends Exception {
    public IllegalHelperStateException() {
        this("Illegal state of Helper object.");
    }

    public IllegalHelperStateException(final String message) {
        super(message);
    }
}
