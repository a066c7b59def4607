/*
 * Checked exception for API failures, a kind of HttpException and so of AppException.
 */
package com.bridevex.ringtones.exception;

public class ApiException extends HttpException {
    public ApiException(String message) {
        super(message);
    }
}
