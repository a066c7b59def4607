/*
 * Stands in for a queue item whose real source could not be created, and holds the error that
 * caused it. Preparing only logs that error, and each maybeThrowSourceInfoRefreshError call throws
 * it wrapped in an IOException, which is how the failure reaches the player. No periods are ever
 * created.
 */
package com.bridevex.ringtones.player.playlist;

import android.util.Log;

import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

import java.io.IOException;

/**
 * This dummy source will throw an exception whenever {@link #maybeThrowSourceInfoRefreshError()} is called
 */
public class FailedMediaSource extends BaseMediaSource implements ItemMediaSource {
    /**
     * The identity hash in hex tells separate failed sources apart in the log.
     */
    private final String logTag;
    private final PlayQueueItem item;
    private final FailedSourceException error;
    private final long expiryTimeMillis;

    public FailedMediaSource(PlayQueueItem item, FailedSourceException error) {
        logTag = "FailedMediaSource@" + Integer.toHexString(hashCode());
        this.item = item;
        this.error = error;
        // With Long.MAX_VALUE as the deadline, isExpired stays false, so replacement depends on
        // item identity alone.
        this.expiryTimeMillis = Long.MAX_VALUE;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= expiryTimeMillis;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        Log.e(logTag, "Loading failed source: ", error);
    }

    @Override
    protected void releaseSourceInternal() {
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        throw new IOException(error);
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, com.google.android.exoplayer2.upstream.Allocator allocator, long startPositionUs) {
        // A failed source never creates a period.
        return null;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    public MediaItem getMediaItem() {
        // An empty item, since there is no real media behind this source.
        return MediaItem.EMPTY;
    }

    @Override
    public boolean matchesItem(PlayQueueItem item) {
        return this.item == item;
    }

    @Override
    public boolean shouldBeReplaced(PlayQueueItem item, boolean checkExpiry) {
        // Unlike the expiring source, this check does not consult the checkExpiry flag.
        return this.item != item || isExpired();
    }

    /**
     * The constructors are package-private, so code elsewhere builds failures through
     * MessageException for a text message or CauseException for a wrapped throwable.
     */
    public static class FailedSourceException extends Exception {
        FailedSourceException(String message) {
            super(message);
        }

        FailedSourceException(Throwable cause) {
            super(cause);
        }
    }

    public final static class MessageException extends FailedSourceException {
        public MessageException(String message) {
            super(message);
        }
    }

    public final static class CauseException extends FailedSourceException {
        public CauseException(Throwable cause) {
            super(cause);
        }
    }
}
