/*
 * Media kinds. MediaInfo.resolve branches only on FILE and AUDIO_STREAM.
 */
package com.bridevex.ringtones.model;

public enum StreamType {

    NONE, VIDEO_STREAM, AUDIO_STREAM, LIVE_STREAM, AUDIO_LIVE_STREAM, FILE

}
