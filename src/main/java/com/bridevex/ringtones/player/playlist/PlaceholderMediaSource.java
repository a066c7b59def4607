package com.bridevex.ringtones.player.playlist;

import com.google.android.exoplayer2.g1.h0;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.o;
import com.bridevex.ringtones.player.queue.Player;

/**
 * Placeholder for dynamic {@link com.google.android.exoplayer2.source.u}s.
 */
public class PlaceholderMediaSource extends o implements ItemMediaSource {
    @Override
    public boolean matchesItem(Player item) {
        return false;
    }

    @Override
    public boolean shouldBeReplaced(Player item, boolean checkExpiry) {
        return true;
    }

    @Override
    protected void a(h0 mediaTransferListener) {
    }

    @Override
    public void b() {
    }

    @Override
    public b0 a(d0.a id, com.google.android.exoplayer2.g1.e_2 allocator, long startPositionUs) {
        return null;
    }

    @Override
    public void a(b0 mediaPeriod) {

    }

    @Override
    protected void c() {

    }
}
