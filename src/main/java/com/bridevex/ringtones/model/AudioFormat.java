package com.bridevex.ringtones.model;

/** The file formats a stream comes in, by the numeric id the extractors report. */
public enum AudioFormat {
    MPEG_4(0x0, "mp4", "video/mp4"),
    M4A(0x100, "m4a", "audio/mp4"),
    MP3(0x300, "mp3", "audio/mpeg");

    public final int id;
    public final String suffix;
    public final String mimeType;

    AudioFormat(int id, String suffix, String mimeType) {
        this.id = id;
        this.suffix = suffix;
        this.mimeType = mimeType;
    }

    public static AudioFormat getFormatById(int id) {
        for (AudioFormat format : values()) {
            if (format.id == id) {
                return format;
            }
        }
        return null;
    }
}
