package com.bridevex.ringtones.player.PlayQueue;

import com.bridevex.ringtones.model.MediaInfo;

/** The queue entry under the name the queue list uses; the same as player.queue.Player. */
public class Player extends com.bridevex.ringtones.player.queue.Player {
    public Player(MediaInfo mediaInfo) {
        super(mediaInfo);
    }
}
