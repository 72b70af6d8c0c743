package com.smartadserver.android.library.exception;

/**
 * Raised when the ad cache can not be read, written or emptied.
 */
public class SASAdCachingException extends SASException {

    public SASAdCachingException(String message) {
        super(message);
    }
}
