/*
 * Wraps an existing MediaSource and forwards preparation, periods, listeners and enabling to it
 * unchanged, adding only the bookkeeping an ItemMediaSource needs. The wrapper remembers which
 * queue item it was built for and a wall-clock deadline in milliseconds. shouldBeReplaced combines
 * the two, so the source is rebuilt when it no longer belongs to the item or, if the caller asks,
 * once the deadline has passed.
 */
package com.bridevex.ringtones.player.playlist;

import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

import java.io.IOException;

public class ExpiringMediaSource implements ItemMediaSource {
    private final MediaSource delegate;
    private final PlayQueueItem item;
    /**
     * Absolute time in System.currentTimeMillis terms, not a duration.
     */
    private final long expiryTimeMillis;

    public ExpiringMediaSource(MediaSource delegate, PlayQueueItem item, long expiryTimeMillis) {
        this.delegate = delegate;
        this.item = item;
        this.expiryTimeMillis = expiryTimeMillis;
    }

    private boolean isExpired() {
        // Counts as expired from the deadline millisecond on; it follows the device clock, so
        // changing the clock moves the result.
        return System.currentTimeMillis() >= expiryTimeMillis;
    }

    //Delegate

    @Override
    public void prepareSource(MediaSource.MediaSourceCaller listener, TransferListener mediaTransferListener, PlayerId playerId) {
        // The delegate owns preparation, periods and listeners; the wrapper keeps no playback
        // state of its own.
        delegate.prepareSource(listener, mediaTransferListener, playerId);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        delegate.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, com.google.android.exoplayer2.upstream.Allocator allocator, long startPositionUs) {
        return delegate.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        delegate.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource(MediaSource.MediaSourceCaller listener) {
        delegate.releaseSource(listener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        delegate.addEventListener(handler, eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        delegate.removeEventListener(eventListener);
    }

    @Override
    public MediaItem getMediaItem() {
        return delegate.getMediaItem();
    }

    @Override
    public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
        delegate.addDrmEventListener(handler, eventListener);
    }

    @Override
    public void removeDrmEventListener(DrmSessionEventListener eventListener) {
        delegate.removeDrmEventListener(eventListener);
    }

    @Override
    public void enable(MediaSource.MediaSourceCaller caller) {
        delegate.enable(caller);
    }

    @Override
    public void disable(MediaSource.MediaSourceCaller caller) {
        delegate.disable(caller);
    }

    //Item

    @Override
    public boolean matchesItem(PlayQueueItem item) {
        // Reference comparison: a different object describing the same track does not match.
        return this.item == item;
    }

    @Override
    public boolean shouldBeReplaced(PlayQueueItem item, boolean checkExpiry) {
        // The same item with checkExpiry false gives false even after the deadline, and with
        // checkExpiry true gives true only once expired; any other item gives true.
        return this.item != item || (checkExpiry && isExpired());
    }
}
