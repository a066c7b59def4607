package com.bridevex.ringtones.player;

import static com.bridevex.ringtones.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.util.QueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A played row in the player sheet: title, playing state, the queue list; close puts it away. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {

    @Test
    public void playedRowShowsInSheetAndCloseRemovesIt() throws Exception {
        AppTestSupport.stub();
        BackgroundPlayer service = PlayerTestSupport.service();
        MainActivity activity = AppTestSupport.launch().get();
        List<MediaInfo> files = PlayerTestSupport.downloadedFiles(2);

        QueueHelper.playQueue(activity, new PlaybackQueue(files, 0, 0), false);
        PlayerTestSupport.deliverStarts(service);

        assertTrue("sheet shown", waitFor(() -> activity.findViewById(R.id.bottom_sheet).getVisibility() == View.VISIBLE));
        // State 124 puts the pause button in place of the spinner.
        assertTrue("playing", waitFor(() -> activity.findViewById(R.id.control_play_pause).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.control_progress_bar).getVisibility() == View.GONE
                && files.get(0).getName().contentEquals(((TextView) activity.findViewById(R.id.song_name)).getText())));
        assertEquals(2, activity.playerController.getQueueAdapter().getItemCount());

        activity.findViewById(R.id.control_close).performClick();
        assertTrue("sheet gone", waitFor(() -> activity.findViewById(R.id.bottom_sheet).getVisibility() == View.GONE));
        service.onDestroy();
    }
}
