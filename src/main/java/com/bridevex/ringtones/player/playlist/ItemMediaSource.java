package com.bridevex.ringtones.player.playlist;

import com.google.android.exoplayer2.source.d0;
import com.bridevex.ringtones.player.queue.Player;

public interface ItemMediaSource extends d0 {
    boolean matchesItem(Player item);

    boolean shouldBeReplaced(Player item, boolean checkExpiry);
}
