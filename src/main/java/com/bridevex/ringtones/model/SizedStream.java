/*
 * Stream with an integer quality. The constructor always replaces the -1 initializer, and formatId
 * isn't stored.
 */
package com.bridevex.ringtones.model;

public class SizedStream extends Stream {

    public int quality = -1;

    public SizedStream(String url, AudioFormat format, int quality, String formatId) {
        super(url, format);
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }
}
