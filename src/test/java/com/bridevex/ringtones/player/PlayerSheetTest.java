package com.bridevex.ringtones.player;

import static com.bridevex.ringtones.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.util.QueueHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Playing rows through QueueHelper into the player sheet, its controls, queue edits and close. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {
    private BackgroundPlayer service;
    private MainActivity activity;
    private List<MediaInfo> files;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.stub();
        service = PlayerTestSupport.service();
        activity = AppTestSupport.launch().get();
        files = PlayerTestSupport.downloadedFiles(3);
        QueueHelper.playQueue(activity, new PlaybackQueue(files, 0, 0), false);
        PlayerTestSupport.deliverStarts(service);
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private MediaControllerCompat session() {
        return activity.playerController.getSession().getController();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void playedRowShowsInSheetAndPlays() {
        assertTrue("sheet shown", waitFor(() -> view(R.id.bottom_sheet).getVisibility() == View.VISIBLE));
        assertEquals(files.get(0).getName(), ((TextView) view(R.id.song_name)).getText().toString());
        // State 124 shows the pause button in place of the spinner.
        assertTrue("playing", waitFor(() -> view(R.id.control_play_pause).getVisibility() == View.VISIBLE
                && view(R.id.control_progress_bar).getVisibility() == View.GONE));
        assertEquals(3, activity.playerController.getQueueAdapter().getItemCount());

        view(R.id.control_play_pause).performClick();
        assertTrue("paused", waitFor(() -> session().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED
                && view(R.id.control_play_pause).getVisibility() == View.VISIBLE));
    }

    @Test
    public void controlsMoveThroughQueueAndSetModes() {
        assertTrue(waitFor(() -> activity.playerController != null));
        view(R.id.control_forward).performClick();
        assertTrue("next", waitFor(() -> activity.playerController.getQueue().getIndex() == 1
                && files.get(1).getName().contentEquals(((TextView) view(R.id.song_name)).getText())));
        view(R.id.control_backward).performClick();
        assertTrue("previous", waitFor(() -> activity.playerController.getQueue().getIndex() == 0));

        view(R.id.control_repeat).performClick();
        view(R.id.control_shuffle).performClick();
        assertTrue("repeat one, shuffle on", waitFor(() ->
                session().getRepeatMode() == PlaybackStateCompat.REPEAT_MODE_ONE
                        && session().getShuffleMode() == PlaybackStateCompat.SHUFFLE_MODE_ALL
                        && ((ImageButton) view(R.id.control_shuffle)).getImageAlpha() == 255));
    }

    @Test
    public void removeAndMoveEditQueueAndClosePutsSheetAway() {
        assertTrue(waitFor(() -> activity.playerController != null));
        PlaybackQueue queue = activity.playerController.getQueue();
        com.bridevex.ringtones.player.queue.Player third = queue.getItem(2);
        queue.move(2, 0);
        assertEquals(0, queue.indexOf(third));
        assertEquals(1, queue.getIndex());
        activity.playerController.removeFromQueue(queue.getItem(1));
        assertEquals(2, queue.size());
        assertTrue("next item plays", waitFor(() -> queue.getIndex() == 1
                && files.get(1).getName().contentEquals(((TextView) view(R.id.song_name)).getText())));
        assertEquals(2, activity.playerController.getQueueAdapter().getItemCount());

        view(R.id.control_close).performClick();
        assertTrue("sheet gone", waitFor(() -> view(R.id.bottom_sheet).getVisibility() == View.GONE));
        assertNull(activity.playerController);
    }
}
