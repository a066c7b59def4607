package com.bridevex.ringtones.extractor.exceptions;

/** A video page could not be read into streams. */
public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
