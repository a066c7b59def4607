/*
 * Checked AppException for HTTP failures, optionally wrapping the causing throwable.
 */
package com.bridevex.ringtones.exception;

public class HttpException extends AppException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
