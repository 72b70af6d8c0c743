package com.smartadserver.android.library.exception;

/**
 * Base class of the exceptions raised by the ad library.
 */
public class SASException extends Exception {

    public SASException(String message) {
        super(message);
    }

    public SASException(String message, Throwable cause) {
        super(message, cause);
    }
}
