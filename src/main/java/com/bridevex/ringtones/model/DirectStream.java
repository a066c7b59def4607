/*
 * Stream type held in MediaInfo's video list; the constructor forwards url and format and keeps no
 * formatId.
 */
package com.bridevex.ringtones.model;

public class DirectStream extends Stream {

    public DirectStream(String url, AudioFormat format, String formatId) {
        super(url, format);
    }

}
