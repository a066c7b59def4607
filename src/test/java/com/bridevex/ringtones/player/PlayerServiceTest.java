/*
 * Tests BackgroundPlayer through the controller its binder returns, with a Recorder registered as
 * the listening screen. Setup queues three generated WAV files and passes the start intents
 * QueueHelper sent to the service. It then waits until the first file is reported playing, so each
 * test starts from a playing queue. The tests cover skipping, the repeat and shuffle toggles, play
 * and pause, moving and removing queue items while one plays, and the close broadcast. The service
 * is destroyed after each test.
 */
package com.bridevex.ringtones.player;

import static com.bridevex.ringtones.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;

import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.BackgroundPlayer.PlayerBinder;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.bridevex.ringtones.util.QueueHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The player service driven as the sheet's controls drive it: skips, modes, queue edits, close. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private BackgroundPlayer service;
    private PlayerController controller;
    private final PlayerTestSupport.Recorder screen = new PlayerTestSupport.Recorder();
    private List<MediaInfo> files;

    @Before
    public void setUp() throws Exception {
        service = PlayerTestSupport.service();
        // onBind is called directly, so the binder is obtained without going through bindService.
        PlayerBinder binder = (PlayerBinder) service.onBind(new Intent());
        binder.registerListener(screen);
        controller = binder.getController();
        files = PlayerTestSupport.downloadedFiles(3);
        // QueueHelper's start intents are only recorded by Robolectric; deliverStarts passes them
        // to onStartCommand.
        QueueHelper.playQueue(RuntimeEnvironment.getApplication(), new PlaybackQueue(files, 0, 0), false);
        PlayerTestSupport.deliverStarts(service);
        assertTrue("first file plays", waitFor(() -> screen.state == AudioPlayer.STATE_PLAYING
                && screen.track == files.get(0)));
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    @Test
    public void controlsSkipPauseAndSetModes() {
        // Each wait checks the index, the track and the state together, so a PLAYING state left
        // over from before the skip cannot satisfy it.
        controller.next();
        assertTrue("next", waitFor(() -> controller.getQueue().getIndex() == 1 && screen.track == files.get(1)
                && screen.state == AudioPlayer.STATE_PLAYING));
        controller.previous();
        assertTrue("previous", waitFor(() -> controller.getQueue().getIndex() == 0 && screen.track == files.get(0)
                && screen.state == AudioPlayer.STATE_PLAYING));

        // One press of repeat gives mode 1, and two more bring it back to 0, so repeat cycles
        // through three modes while each shuffle press flips it.
        controller.toggleRepeat();
        controller.toggleShuffle();
        assertTrue("repeat one, shuffle on", waitFor(() -> screen.repeatMode == 1 && screen.shuffle));
        controller.toggleRepeat();
        controller.toggleRepeat();
        controller.toggleShuffle();
        assertTrue("repeat off, shuffle off", waitFor(() -> screen.repeatMode == 0 && !screen.shuffle));

        // togglePlayPause alternates between paused and playing.
        controller.togglePlayPause();
        assertTrue("paused", waitFor(() -> screen.state == AudioPlayer.STATE_PAUSED));
        controller.togglePlayPause();
        assertTrue("playing again", waitFor(() -> screen.state == AudioPlayer.STATE_PLAYING));
    }

    @Test
    public void moveAndRemoveKeepCurrentItemPlaying() {
        PlaybackQueue queue = controller.getQueue();
        PlayQueueItem third = queue.getItem(2);
        // The queue [f0, f1, f2] playing f0 at index 0 becomes [f2, f0, f1], so the playing f0
        // moves to index 1 and the queue index follows it.
        queue.move(2, 0);
        assertEquals(0, queue.indexOf(third));
        assertEquals("the playing item moved down one", 1, queue.getIndex());

        // Removes the playing f0 at index 1, leaving [f2, f1]; f1 then sits at index 1 and is the
        // one that plays.
        controller.removeFromQueue(queue.getItem(1));
        assertEquals(2, queue.size());
        assertEquals(2, controller.getQueueAdapter().getItemCount());
        assertTrue("the next item plays", waitFor(() -> queue.getIndex() == 1 && screen.track == files.get(1)
                && screen.state == AudioPlayer.STATE_PLAYING));

        ((AudioPlayer) controller).selectQueueItem(queue.getItem(0));
        assertTrue("the moved item plays from its new place", waitFor(() -> screen.track == files.get(2)
                && screen.state == AudioPlayer.STATE_PLAYING));
    }

    @Test
    public void closeBroadcastStopsPlayerAndTellsScreens() throws Exception {
        // Sends the close action as a broadcast instead of calling the service directly.
        PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 1,
                new Intent(BackgroundPlayer.ACTION_CLOSE), PendingIntent.FLAG_IMMUTABLE).send();
        assertTrue("screens told", waitFor(() -> screen.closed));
        // After close, the controller has dropped both its queue and its queue adapter.
        assertNull(controller.getQueue());
        assertNull(controller.getQueueAdapter());
    }
}
