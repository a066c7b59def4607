package com.bridevex.ringtones.util;

import android.content.Context;
import android.content.Intent;

import com.bridevex.ringtones.events.PlayerServiceEvents;
import com.bridevex.ringtones.player.BackgroundPlayer;
import com.bridevex.ringtones.player.queue.PlaybackQueue;

/** Hands queues to the player service and makes the screen bind to it so the player sheet shows. */
public final class QueueHelper {
    private QueueHelper() {
    }

    /**
     * Appends the queue to the one playing (or plays it when nothing is queued). selectOnAppend
     * plays the appended item at once; resumePlayback starts items at their saved position.
     */
    public static void addToQueue(Context context, PlaybackQueue queue, boolean selectOnAppend,
                                  boolean resumePlayback) {
        start(context, queue, true, selectOnAppend, resumePlayback);
    }

    /** Replaces the queue and plays it. */
    public static void playQueue(Context context, PlaybackQueue queue, boolean resumePlayback) {
        start(context, queue, false, true, resumePlayback);
    }

    private static void start(Context context, PlaybackQueue queue, boolean append, boolean select,
                              boolean resume) {
        if (context == null || queue == null) {
            return;
        }
        Intent intent = new Intent(context, BackgroundPlayer.class)
                .putExtra(BackgroundPlayer.EXTRA_QUEUE, queue)
                .putExtra(BackgroundPlayer.EXTRA_APPEND, append)
                .putExtra(BackgroundPlayer.EXTRA_SELECT, select)
                .putExtra(BackgroundPlayer.EXTRA_RESUME, resume);
        context.startService(intent);
        if (context instanceof PlayerServiceEvents) {
            ((PlayerServiceEvents) context).ensureBound();
        }
    }
}
