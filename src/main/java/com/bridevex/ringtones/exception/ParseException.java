/*
 * Checked AppException for parse failures, carrying only a message.
 */
package com.bridevex.ringtones.exception;

public class ParseException extends AppException {
    public ParseException(String message) {
        super(message);
    }
}
