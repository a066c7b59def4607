package com.bridevex.ringtones.download;

import com.bridevex.ringtones.model.MediaInfo;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download. status and state are one value under the two names its readers use (0 waiting,
 * 1 queued, 2 preparing, 3 converting, 4 resolved, 5 downloading, 6 scanning, 7 completed,
 * negative: error); mediaInfo, info and media are the one item being downloaded.
 */
public class DownloadItem implements Serializable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    public final MediaInfo mediaInfo;
    public final MediaInfo info;
    public final MediaInfo media;
    public volatile int status;
    public volatile int state;
    public volatile int progress;
    public File file;

    public DownloadItem(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        this.info = mediaInfo;
        this.media = mediaInfo;
    }

    public int getId() {
        return id;
    }

    void setState(int state, int progress) {
        this.status = state;
        this.state = state;
        this.progress = progress;
    }
}
