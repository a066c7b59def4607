/*
 * Lets a bound screen read the play queue, its media session and the queue list's adapter. It also
 * sends transport commands: seek, previous, next, play/pause, the repeat and shuffle toggles, and
 * removing an item.
 */
package com.bridevex.ringtones.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.bridevex.ringtones.player.PlayQueue.PlayQueueAdapter;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

/** What a bound screen drives the player through; AudioPlayer implements it. */
public interface PlayerController {

    PlaybackQueue getQueue();

    MediaSessionCompat getSession();

    PlayQueueAdapter getQueueAdapter();

    void seekTo(int positionMs);

    void toggleRepeat();

    void previous();

    void togglePlayPause();

    void next();

    void toggleShuffle();

    void removeFromQueue(PlayQueueItem item);
}
