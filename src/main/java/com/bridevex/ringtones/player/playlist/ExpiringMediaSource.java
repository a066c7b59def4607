package com.bridevex.ringtones.player.playlist;

import android.os.Handler;

import com.google.android.exoplayer2.g1.h0;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.bridevex.ringtones.player.queue.Player;

import java.io.IOException;

public class ExpiringMediaSource implements ItemMediaSource {
    private final d0 delegate;
    private final Player item;
    private final long expiryTimeMillis;

    public ExpiringMediaSource(d0 delegate, Player item, long expiryTimeMillis) {
        this.delegate = delegate;
        this.item = item;
        this.expiryTimeMillis = expiryTimeMillis;
    }

    private boolean isExpired() {
        return System.currentTimeMillis() >= expiryTimeMillis;
    }

    //Delegate

    @Override
    public void a(d0.b listener, h0 mediaTransferListener) {
        delegate.a(listener, mediaTransferListener);
    }

    @Override
    public void b() throws IOException {
        delegate.b();
    }

    @Override
    public b0 a(d0.a id, com.google.android.exoplayer2.g1.e_2 allocator, long startPositionUs) {
        return delegate.a(id, allocator, startPositionUs);
    }

    @Override
    public void a(b0 mediaPeriod) {
        delegate.a(mediaPeriod);
    }

    @Override
    public void a(d0.b listener) {
        delegate.a(listener);
    }

    @Override
    public void a(Handler handler, e0 eventListener) {
        delegate.a(handler, eventListener);
    }

    @Override
    public void a(e0 eventListener) {
        delegate.a(eventListener);
    }

    @Override
    public Object a() {
        return c0.a(this);
    }

    //Item

    @Override
    public boolean matchesItem(Player item) {
        return this.item == item;
    }

    @Override
    public boolean shouldBeReplaced(Player item, boolean checkExpiry) {
        return this.item != item || (checkExpiry && isExpired());
    }
}
