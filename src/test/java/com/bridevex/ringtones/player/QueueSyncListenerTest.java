/*
 * Checks which slice of the play queue QueueSyncListener publishes to a media session when the
 * timeline changes. Each case builds fake PlayerControls with a given queue size and current
 * index, runs the listener once against a real ExoPlayer, and captures the list passed to
 * setQueue.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bridevex.ringtones.player.session.PlayerControls;
import com.bridevex.ringtones.player.session.QueueSyncListener;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The media session's queue: a window of at most ten items around the current one. */
@RunWith(RobolectricTestRunner.class)
public class QueueSyncListenerTest {

    /**
     * Fake controls that answer only the queue size, the current index and an item whose media id
     * is its position; the transport methods do nothing.
     */
    private static PlayerControls controls(int size, int current) {
        return new PlayerControls() {
            public void skipTo(int index) { }
            public int getCurrentIndex() { return current; }
            public void skipToNext() { }
            public int getQueueSize() { return size; }
            public void skipToPrevious() { }
            public void onPause() { }
            public void play() { }
            public MediaDescriptionCompat getQueueItem(int position) {
                return new MediaDescriptionCompat.Builder().setMediaId(String.valueOf(position)).build();
            }
        };
    }

    private static List<MediaSessionCompat.QueueItem> window(int size, int current) {
        List<List<MediaSessionCompat.QueueItem>> published = new java.util.ArrayList<>();
        // Overriding setQueue records each published queue, so the test can read it back
        // afterwards.
        MediaSessionCompat session = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "test") {
            @Override
            public void setQueue(List<MediaSessionCompat.QueueItem> queue) {
                published.add(queue);
            }
        };
        ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        // The player is only an argument to the callback; it and the session are released right
        // after to free their resources.
        new QueueSyncListener(session, controls(size, current)).onTimelineChanged(player);
        player.release();
        session.release();
        // The last published queue is the one under test; this throws if the listener never
        // published one.
        return published.get(published.size() - 1);
    }

    @Test
    public void windowIsCentredOnCurrentAndClampedAtEnds() {
        List<MediaSessionCompat.QueueItem> middle = window(30, 15);
        assertEquals(10, middle.size());
        // With 30 items and current index 15, the window runs from 11 to 20: four items before the
        // current one and five after.
        assertEquals(11, middle.get(0).getQueueId());
        assertEquals(20, middle.get(9).getQueueId());

        // Near an end the window shifts instead of shrinking: current 1 starts at 0, and current
        // 29 starts at 20, so the window ends at the last index, 29.
        assertEquals(0, window(30, 1).get(0).getQueueId());
        assertEquals(20, window(30, 29).get(0).getQueueId());
        // A queue shorter than ten items is published whole.
        assertEquals(3, window(3, 2).size());
    }
}
