package com.bridevex.ringtones.player.playlist;

import android.os.Handler;

import com.google.android.exoplayer2.source.l0;
import com.google.android.exoplayer2.source.u;

public class PlaylistManager {
    private final u playlist;
    public PlaylistManager() {
        playlist = new u(false, new l0.a(0));
    }

    public ItemMediaSource getMediaSource(int index) {
        if (index < 0 || index >= getSize()) {
            return null;
        }
        return (ItemMediaSource) playlist.a(index);
    }

    public u getPlaylist() {
        return playlist;
    }


    public int getSize() {
        return playlist.d();
    }


    public synchronized void removeAt(int index) {
        if (index < 0 || index >= playlist.d()) return;
        playlist.b(index);
    }


    public synchronized void appendPlaceholder() {
        append(new PlaceholderMediaSource());
    }


    public synchronized void append(ItemMediaSource source) {
        playlist.a(source);
    }


    public synchronized void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= playlist.d() || to >= playlist.d()) return;
        playlist.a(from, to);
    }


    // Swaps the source at the index for a placeholder unless it already is one.
    public synchronized void prepareAt(int index, Handler onCompletedHandler, Runnable onCompletedTask) {
        if (getMediaSource(index) instanceof PlaceholderMediaSource) return;
        insertPreparedAt(index, new PlaceholderMediaSource(), onCompletedHandler, onCompletedTask);
    }


    // Inserts the source after the index, then removes the source at the index.
    public synchronized void insertPreparedAt(int index, ItemMediaSource mediaSource, Handler onCompletedHandler, Runnable onCompletedTask) {
        if (index < 0 || index >= playlist.d()) return;
        playlist.a(index + 1, mediaSource);
        playlist.a(index, onCompletedHandler, onCompletedTask);
    }
}
