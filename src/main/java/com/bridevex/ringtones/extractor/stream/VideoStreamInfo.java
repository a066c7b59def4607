package com.bridevex.ringtones.extractor.stream;

import com.bridevex.ringtones.model.AudioFormat;

/** A video stream of a video page: an AudioStreamInfo with its resolution. */
public class VideoStreamInfo extends AudioStreamInfo {
    private final String resolution;

    public VideoStreamInfo(AudioFormat format, String url, int bitrate, String codec, String qualityLabel, String resolution) {
        super(format, url, bitrate, codec, qualityLabel);
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }
}
