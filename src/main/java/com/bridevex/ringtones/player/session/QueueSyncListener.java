/*
 * Queue contents come from PlayerControls, not from the player's timeline, and are rebuilt on
 * every timeline change. When the current item changes, the queue is rebuilt only if none has been
 * published or the timeline holds more than ten windows; otherwise only the remembered index is
 * updated. Queue item ids are queue positions, which lets skip requests cast the id straight back
 * to a position.
 */
package com.bridevex.ringtones.player.session;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Publishes a window of up to ten items around the current item as the media session's queue
 * and forwards queue navigation to the player controls.
 */
public class QueueSyncListener implements com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.QueueNavigator {

    private final MediaSessionCompat session;
    private final PlayerControls controls;

    /**
     * -1 means no queue has been published yet.
     */
    private long lastQueueIndex;
    private final int maxQueueSize;

    public QueueSyncListener(MediaSessionCompat session, PlayerControls controls) {
        this.session = session;
        this.controls = controls;

        maxQueueSize = 10;
        lastQueueIndex = -1L;
    }

    @Override
    public void onTimelineChanged(Player player) {
        updateQueue();
    }

    @Override
    public void onCurrentMediaItemIndexChanged(Player player) {
        // With ten windows or fewer, the published window can already hold them all, so moving
        // within it needs no rebuild.
        if (lastQueueIndex == -1L || player.getCurrentTimeline().getWindowCount() > maxQueueSize) {
            updateQueue();
        } else if (!player.getCurrentTimeline().isEmpty()) {
            lastQueueIndex = player.getCurrentMediaItemIndex();
        }
    }

    @Override
    public void onSkipToPrevious(Player player) {
        controls.skipToPrevious();
    }

    @Override
    public long getActiveQueueItemId(Player player) {
        return controls.getCurrentIndex();
    }

    @Override
    public void onSkipToQueueItem(Player player, long id) {
        controls.skipTo((int) id);
    }

    @Override
    public void onSkipToNext(Player player) {
        controls.skipToNext();
    }

    @Override
    public long getSupportedQueueNavigatorActions(Player player) {
        return PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
    }

    @Override
    public boolean onCommand(Player player, String action, Bundle extras, ResultReceiver cb) {
        // No custom commands are handled here.
        return false;
    }

    private void updateQueue() {
        final int size = controls.getQueueSize();
        // A size of -1, reported when there is no queue, passes this check but yields an empty
        // window, so an empty queue is set all the same.
        if (size == 0) {
            session.setQueue(Collections.<MediaSessionCompat.QueueItem>emptyList());
            lastQueueIndex = -1L;
            return;
        }

        final int queueSize = controls.getQueueSize();
        final int queueIndex = controls.getCurrentIndex();
        final int windowCount = Math.min(maxQueueSize, queueSize);
        final int maxQueueIndex = windowCount - 1;
        // Centres the current item and clamps the window to the queue ends. With 25 items, index
        // 12 starts at 8 and lists 8 to 17, index 1 starts at 0, and index 24 starts at 15 and
        // lists 15 to 24.
        final int firstQueueIndex = Util.constrainValue(queueIndex - ((maxQueueIndex) / 2), 0,
                queueSize - windowCount);
        final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = firstQueueIndex; i < (firstQueueIndex + windowCount); i++) {
            queue.add(new MediaSessionCompat.QueueItem(controls.getQueueItem(i), i));
        }
        session.setQueue(queue);
        lastQueueIndex = queueIndex;
    }
}
