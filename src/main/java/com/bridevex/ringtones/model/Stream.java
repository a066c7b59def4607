/*
 * Serializable base pairing a final public URL with an AudioFormat. getFormatId reads format.id,
 * so it throws NullPointerException when the format given was null.
 */
package com.bridevex.ringtones.model;

import java.io.Serializable;

public abstract class Stream implements Serializable {

    private final AudioFormat format;
    final public String url;

    public Stream(String url, AudioFormat format) {
        this.url = url;
        this.format = format;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getFormatId() {
        return format.id;
    }

    public String getUrl() {
        return url;
    }


}
