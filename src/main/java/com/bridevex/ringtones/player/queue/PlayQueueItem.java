package com.bridevex.ringtones.player.queue;

import com.bridevex.ringtones.model.MediaInfo;

import java.io.Serializable;

/** One entry of the play queue: a MediaInfo as the queue, the session and the rows show it. */
public class PlayQueueItem implements Serializable {
    private final MediaInfo mediaInfo;

    public PlayQueueItem(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public String getTitle() {
        return mediaInfo.getName();
    }

    public String getArtist() {
        return mediaInfo.getArtist();
    }

    /** Duration in seconds. */
    public long getDuration() {
        return mediaInfo.getDuration();
    }

    public String getThumbnailUrl() {
        String url = mediaInfo.getThumbnailUrl();
        return url == null ? "" : url;
    }
}
