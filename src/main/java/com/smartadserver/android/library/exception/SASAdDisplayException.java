package com.smartadserver.android.library.exception;

/**
 * Raised when a loaded ad can not be displayed.
 */
public class SASAdDisplayException extends SASException {

    public SASAdDisplayException(String message) {
        super(message);
    }
}
