/*
 * Turns a resolved MediaInfo into an ExoPlayer source for its first stream, wrapped with an expiry
 * time. It keeps the PlaylistManager and the ExoPlayer in step: releasing and removing act on the
 * playlist, seeking and resetting on the player. prepare hands the whole playlist to the player.
 */
package com.bridevex.ringtones.player.engine;

import android.content.Context;

import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.Stream;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.playlist.ExpiringMediaSource;
import com.bridevex.ringtones.player.playlist.FailedMediaSource;
import com.bridevex.ringtones.player.playlist.ItemMediaSource;
import com.bridevex.ringtones.player.playlist.PlaylistManager;
import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import java.util.List;

/**
 * Builds the player's media sources from resolved streams (files play from their path) and runs
 * the playlist on the ExoPlayer. A resolved stream address is trusted for a few hours.
 */
public class StreamSourceProvider implements MediaSourceProvider {
    /**
     * Three hours: 3 × 60 × 60 × 1000 = 10,800,000 ms.
     */
    static final long STREAM_LIFETIME_MS = 3 * 60 * 60 * 1000L;

    private final ExoPlayer player;
    private final PlaylistManager playlist;
    private final ProgressiveMediaSource.Factory factory;

    public StreamSourceProvider(Context context, ExoPlayer player, PlaylistManager playlist) {
        this.player = player;
        this.playlist = playlist;
        // One factory serves all sources, reading through a DefaultDataSource that opens both
        // local paths and network URIs.
        this.factory = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context));
    }

    @Override
    public MediaSource createSource(PlayQueueItem item, MediaInfo mediaInfo) {
        // Video items use their video streams and all others their audio streams; only the first
        // stream is played.
        List<? extends Stream> streams = mediaInfo.getType() == StreamType.VIDEO_STREAM
                ? mediaInfo.getVideoStreams() : mediaInfo.getAudioStreams();
        // No stream, or a null URL, yields a FailedMediaSource instead of an exception.
        if (streams.isEmpty() || streams.get(0).getUrl() == null) {
            return new FailedMediaSource(item, new FailedMediaSource.MessageException(
                    "No stream for " + mediaInfo.getId()));
        }
        MediaSource source = factory.createMediaSource(MediaItem.fromUri(streams.get(0).getUrl()));
        // The third argument is an absolute wall-clock time: now plus STREAM_LIFETIME_MS.
        return new ExpiringMediaSource(source, item, System.currentTimeMillis() + STREAM_LIFETIME_MS);
    }

    /** Puts a placeholder where the source stands, so the item resolves again when played. */
    @Override
    public void releaseSource(MediaSource source) {
        // Compares by identity, so only that exact source object is cleared, at every index where
        // it stands.
        for (int i = 0; i < playlist.getSize(); i++) {
            if (playlist.getMediaSource(i) == source) {
                playlist.prepareAt(i, null, null);
            }
        }
    }

    /** The item plays from offsetCurrentMS and lasts durationMS. */
    @Override
    public void updateRange(MediaInfo mediaInfo, int offsetCurrentMS, int durationMS) {
        // Stored in whole seconds: 125,900 ms becomes 125.
        mediaInfo.setDuration(durationMS / 1000);
        trySeekTo(offsetCurrentMS);
    }

    @Override
    public void removeItem(PlayQueueItem item) {
        // Walks backwards, so removing an index does not shift the ones still to check.
        for (int i = playlist.getSize() - 1; i >= 0; i--) {
            ItemMediaSource source = playlist.getMediaSource(i);
            if (source != null && source.matchesItem(item)) {
                playlist.removeAt(i);
            }
        }
    }

    @Override
    public boolean trySeekTo(long posMS) {
        // A non-seekable item keeps its position and the call answers false.
        if (player.isCurrentMediaItemSeekable()) {
            player.seekTo(posMS);
            return true;
        }
        return false;
    }

    @Override
    public void prepare() {
        player.setMediaSource(playlist.getPlaylist());
        player.prepare();
    }

    @Override
    public void reset() {
        player.stop();
        player.clearMediaItems();
    }
}
