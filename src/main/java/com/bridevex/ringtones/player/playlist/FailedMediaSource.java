package com.bridevex.ringtones.player.playlist;

import android.util.Log;

import com.google.android.exoplayer2.g1.h0;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.o;
import com.bridevex.ringtones.player.queue.Player;

import java.io.IOException;

/**
 * This dummy source will throw an exception whenever {@link #b()} is called
 */
public class FailedMediaSource extends o implements ItemMediaSource {
    private final String logTag;
    private final Player item;
    private final FailedSourceException error;
    private final long expiryTimeMillis;

    public FailedMediaSource(Player item, FailedSourceException error) {
        logTag = "FailedMediaSource@" + Integer.toHexString(hashCode());
        this.item = item;
        this.error = error;
        this.expiryTimeMillis = Long.MAX_VALUE;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= expiryTimeMillis;
    }

    @Override
    protected void a(h0 mediaTransferListener) {
        Log.e(logTag, "Loading failed source: ", error);
    }

    @Override
    protected void c() {
    }

    @Override
    public void b() throws IOException {
        throw new IOException(error);
    }

    @Override
    public b0 a(d0.a id, com.google.android.exoplayer2.g1.e_2 allocator, long startPositionUs) {
        // A failed source never creates a period.
        return null;
    }

    @Override
    public void a(b0 mediaPeriod) {
    }

    @Override
    public boolean matchesItem(Player item) {
        return this.item == item;
    }

    @Override
    public boolean shouldBeReplaced(Player item, boolean checkExpiry) {
        return this.item != item || isExpired();
    }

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
