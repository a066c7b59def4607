/*
 * A media source tied to a queue item, able to say whether it belongs to that item and whether it
 * should be swapped out.
 */
package com.bridevex.ringtones.player.playlist;

import com.google.android.exoplayer2.source.MediaSource;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

public interface ItemMediaSource extends MediaSource {
    boolean matchesItem(PlayQueueItem item);

    boolean shouldBeReplaced(PlayQueueItem item, boolean checkExpiry);
}
