/*
 * One download's record: its media, an id unique within the process, and the status and progress
 * that DownloadManager writes from worker threads.
 */
package com.bridevex.ringtones.download;

import com.bridevex.ringtones.model.MediaInfo;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download of mediaInfo. status: 0 waiting, 1 queued, 2 preparing, 3 converting, 4 resolved,
 * 5 downloading, 6 scanning, 7 completed, negative: error.
 */
public class DownloadItem implements Serializable {
    /**
     * Ids start at 1 and grow with each new item; they start again in a new process, so they
     * identify items only within one run.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    public final MediaInfo mediaInfo;
    /**
     * volatile so that listeners see values written on io threads. setState writes status and
     * progress one after the other, so a reader may see a new status with the old progress.
     */
    public volatile int status;
    public volatile int progress;
    public File file;

    public DownloadItem(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public int getId() {
        return id;
    }

    void setState(int state, int progress) {
        this.status = state;
        this.progress = progress;
    }
}
