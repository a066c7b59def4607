/*
 * Holds one immutable stream description as StreamInfo reads it from a page; VideoStreamInfo
 * extends it with a resolution.
 */
package com.bridevex.ringtones.extractor.stream;

import com.bridevex.ringtones.model.AudioFormat;

/** One stream of a video page: its format, address, bitrate, codec and quality label. */
public class AudioStreamInfo {
    private final AudioFormat format;
    private final String url;
    private final int bitrate;
    private final String codec;
    private final String qualityLabel;

    public AudioStreamInfo(AudioFormat format, String url, int bitrate, String codec, String qualityLabel) {
        this.format = format;
        this.url = url;
        this.bitrate = bitrate;
        this.codec = codec;
        this.qualityLabel = qualityLabel;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Integer division drops the remainder, so 128500 becomes "128 kbps", and anything under 1000
     * becomes "0 kbps", including the 0 that a missing bitrate gives.
     */
    public String getBitrateLabel() {
        return (bitrate / 1000) + " kbps";
    }

    public String getCodec() {
        return codec;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }
}
