/*
 * An empty source that prepares, loads and releases nothing and never reports an error. It matches
 * no queue item and always asks to be replaced, so any replacement check on a slot holding it
 * comes back true.
 */
package com.bridevex.ringtones.player.playlist;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

/**
 * Placeholder for dynamic {@link com.google.android.exoplayer2.source.ConcatenatingMediaSource}s.
 */
public class PlaceholderMediaSource extends BaseMediaSource implements ItemMediaSource {
    @Override
    public boolean matchesItem(PlayQueueItem item) {
        // False even for the item the slot was reserved for.
        return false;
    }

    @Override
    public boolean shouldBeReplaced(PlayQueueItem item, boolean checkExpiry) {
        return true;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, com.google.android.exoplayer2.upstream.Allocator allocator, long startPositionUs) {
        // Returns no period, as there is nothing to play.
        return null;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {

    }

    @Override
    public MediaItem getMediaItem() {
        return MediaItem.EMPTY;
    }

    @Override
    protected void releaseSourceInternal() {

    }
}
