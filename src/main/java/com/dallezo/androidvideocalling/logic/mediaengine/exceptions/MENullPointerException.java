/*
 * Checked exception for a null result returned by a media engine call, with a default detail
 * message.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.exceptions;

public class MENullPointerException extends Exception {
    public MENullPointerException() {
        this("Null pointer returned on ME method call.");
    }

    public MENullPointerException(final String detailMessage) {
        super(detailMessage);
    }
}
