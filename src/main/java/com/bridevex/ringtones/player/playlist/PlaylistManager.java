/*
 * Keeps ExoPlayer's concatenated playlist and a list of the same sources in step. Each change is
 * applied to both in the same order, so position i in the list describes the source at position i
 * in the playlist. Out-of-range indices are ignored rather than raising errors.
 */
package com.bridevex.ringtones.player.playlist;

import android.os.Handler;

import com.google.android.exoplayer2.source.ShuffleOrder;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {
    private final ConcatenatingMediaSource playlist;
    // The playlist's own sources in its order (the ConcatenatingMediaSource hands out wrappers).
    private final List<ItemMediaSource> sources = new ArrayList<>();
    public PlaylistManager() {
        // Not atomic, so each child stays a separate item; the shuffle order starts empty.
        playlist = new ConcatenatingMediaSource(false, new ShuffleOrder.DefaultShuffleOrder(0));
    }

    public ItemMediaSource getMediaSource(int index) {
        if (index < 0 || index >= getSize()) {
            return null;
        }
        return sources.get(index);
    }

    public ConcatenatingMediaSource getPlaylist() {
        return playlist;
    }


    public int getSize() {
        return playlist.getSize();
    }


    public synchronized void removeAt(int index) {
        if (index < 0 || index >= playlist.getSize()) return;
        playlist.removeMediaSource(index);
        sources.remove(index);
    }


    public synchronized void appendPlaceholder() {
        append(new PlaceholderMediaSource());
    }


    public synchronized void append(ItemMediaSource source) {
        playlist.addMediaSource(source);
        sources.add(source);
    }


    public synchronized void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= playlist.getSize() || to >= playlist.getSize()) return;
        playlist.moveMediaSource(from, to);
        // Mirrors the playlist move: with A, B, C, moving 0 to 2 yields B, C, A in both.
        sources.add(to, sources.remove(from));
    }


    // Swaps the source at the index for a placeholder unless it already is one.
    public synchronized void prepareAt(int index, Handler onCompletedHandler, Runnable onCompletedTask) {
        if (getMediaSource(index) instanceof PlaceholderMediaSource) return;
        insertPreparedAt(index, new PlaceholderMediaSource(), onCompletedHandler, onCompletedTask);
    }


    // Inserts the source after the index, then removes the source at the index.
    public synchronized void insertPreparedAt(int index, ItemMediaSource mediaSource, Handler onCompletedHandler, Runnable onCompletedTask) {
        if (index < 0 || index >= playlist.getSize()) return;
        // Adding at index + 1 before removing index leaves the new source at index. With A, B, C
        // and index 1, X first makes A, B, X, C, and the removal then gives A, X, C; the handler
        // runs the task once the removal is applied.
        playlist.addMediaSource(index + 1, mediaSource);
        playlist.removeMediaSource(index, onCompletedHandler, onCompletedTask);
        sources.set(index, mediaSource);
    }
}
