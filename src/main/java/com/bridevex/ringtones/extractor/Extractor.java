package com.bridevex.ringtones.extractor;

import com.bridevex.ringtones.extractor.exceptions.ExtractionException;
import com.bridevex.ringtones.extractor.stream.StreamInfo;

import okhttp3.OkHttpClient;

/** Reads a video's streams from its watch page. */
public class Extractor {
    private final OkHttpClient client;

    public Extractor(OkHttpClient client) {
        this.client = client;
    }

    /** The streams of the video at url; they are read when StreamInfo.load runs. */
    public StreamInfo extract(String url) throws ExtractionException {
        if (url == null || !url.contains("v=")) {
            throw new ExtractionException("not a video page: " + url);
        }
        return new StreamInfo(client, url);
    }
}
