package com.bridevex.ringtones.player.playlist;

import com.google.android.exoplayer2.source.MediaSource;
import com.bridevex.ringtones.player.queue.Player;

public interface ItemMediaSource extends MediaSource {
    boolean matchesItem(Player item);

    boolean shouldBeReplaced(Player item, boolean checkExpiry);
}
