/*
 * Checked AppException built from a message and an error code; only the message is passed up.
 */
package com.bridevex.ringtones.exception;

public class ErrorCodeException extends AppException {
    public ErrorCodeException(String message, String errorCode) {
        super(message);
    }
}
