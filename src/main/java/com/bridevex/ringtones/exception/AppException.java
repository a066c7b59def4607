/*
 * Base checked exception of the app's error hierarchy, with a message and an optional cause.
 */
package com.bridevex.ringtones.exception;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
