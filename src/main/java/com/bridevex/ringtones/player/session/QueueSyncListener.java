package com.bridevex.ringtones.player.session;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.h1.k0;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes a window of up to ten items around the current item as the media session's queue
 * and forwards queue navigation to the player controls.
 */
public class QueueSyncListener implements com.google.android.exoplayer2.c1.a.a.j_2 {

    private final MediaSessionCompat session;
    private final PlayerControls controls;

    private long lastQueueIndex;
    private final int maxQueueSize;

    public QueueSyncListener(MediaSessionCompat session, PlayerControls controls) {
        this.session = session;
        this.controls = controls;

        maxQueueSize = 10;
        lastQueueIndex = -1L;
    }

    @Override
    public void d(o0 player) {
        updateQueue();
    }

    @Override
    public void a(o0 player) {
        if (lastQueueIndex == -1L || player.j().b() > maxQueueSize) {
            updateQueue();
        } else if (!player.j().c()) {
            lastQueueIndex = player.e();
        }
    }

    @Override
    public void b(o0 player, s dispatcher) {
        controls.skipToPrevious();
    }

    @Override
    public long c(o0 player) {
        return controls.getCurrentIndex();
    }

    @Override
    public void a(o0 player, s dispatcher, long id) {
        controls.skipTo((int) id);
    }

    @Override
    public void a(o0 player, s dispatcher) {
        controls.skipToNext();
    }

    @Override
    public long b(o0 player) {
        // skip to previous (16) | skip to next (32) | skip to queue item (4096)
        return 4144L;
    }

    @Override
    public boolean a(o0 player, s command, String action, Bundle extras, ResultReceiver cb) {
        return false;
    }

    private void updateQueue() {
        final int size = controls.getQueueSize();
        if (size == 0) {
            session.a(Collections.<MediaSessionCompat.QueueItem>emptyList());
            lastQueueIndex = -1L;
            return;
        }

        final int queueSize = controls.getQueueSize();
        final int queueIndex = controls.getCurrentIndex();
        final int windowCount = Math.min(maxQueueSize, queueSize);
        final int maxQueueIndex = windowCount - 1;
        final int firstQueueIndex = k0.a(queueIndex - ((maxQueueIndex) / 2), 0,
                queueSize - windowCount);
        final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = firstQueueIndex; i < (firstQueueIndex + windowCount); i++) {
            queue.add(new MediaSessionCompat.QueueItem(controls.getQueueItem(i), i));
        }
        session.a(queue);
        lastQueueIndex = queueIndex;
    }
}
