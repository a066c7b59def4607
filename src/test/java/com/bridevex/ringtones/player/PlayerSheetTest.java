/*
 * Plays the first audio row of the home list through the bottom player sheet and then closes the
 * sheet. An MP3 decoder is installed in the codec shadows, and an audio data listener counts the
 * PCM bytes written to AudioTrack, so decoded output can be checked. The service is created before
 * launch so that the screen's bind reaches it, and the tap's start intents are delivered while
 * that bind is still pending. firstSound scans the SearchAdapter for the first MediaItem of type
 * AUDIO_STREAM and returns null until one is there.
 */
package com.bridevex.ringtones.player;

import static com.bridevex.ringtones.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.adapters.SearchAdapter;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.util.SearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/** A tapped home row resolves, shows in the player sheet and plays; close puts the sheet away. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSheetTest {

    @Test
    public void tappedRowPlaysInSheetAndCloseRemovesIt() throws Exception {
        AppTestSupport.stub();
        // Registers the fake MP3 decoder so the tapped sound can be decoded.
        PlayerTestSupport.mp3Decoder();
        AtomicInteger played = new AtomicInteger();
        // Each PCM chunk written to an AudioTrack adds its length, so a positive count means
        // decoded sound reached output.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.addAndGet(pcm.length));
        // Created before launch, so the activity's bindService reaches this instance.
        BackgroundPlayer service = PlayerTestSupport.service();
        MainActivity main = AppTestSupport.launch().get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue("home list", AppTestSupport.waitFor(() -> firstSound(rows) != null));
        SearchHelper.MediaItem sound = firstSound(rows);

        AppTestSupport.row(rows, sound.title).performClick();
        // Delivers the tap's queue start before the screen's bind completes, in the order a device
        // uses.
        PlayerTestSupport.deliverStartsOfTap(service);
        // State 124 puts the pause button in place of the spinner; a ready track hides the status.
        View sheet = main.findViewById(R.id.bottom_sheet);
        assertTrue("playing", waitFor(() -> sheet.getVisibility() == View.VISIBLE
                && sheet.findViewById(R.id.control_play_pause).getVisibility() == View.VISIBLE
                && sheet.findViewById(R.id.control_progress_bar).getVisibility() == View.GONE
                && sheet.findViewById(R.id.status).getVisibility() == View.INVISIBLE));
        assertTrue("decoded sound output", waitFor(() -> played.get() > 0));
        assertEquals(sound.title, ((TextView) sheet.findViewById(R.id.song_name)).getText().toString());
        assertEquals(sound.channelTitle, ((TextView) sheet.findViewById(R.id.artist_name)).getText().toString());
        // The artwork has its own wait, and a non-null drawable counts as loaded.
        assertTrue("artwork", waitFor(() -> ((ImageView) sheet.findViewById(R.id.image)).getDrawable() != null));

        sheet.findViewById(R.id.control_close).performClick();
        assertTrue("sheet gone", waitFor(() -> sheet.getVisibility() == View.GONE));
        // Destroyed here by hand because this class has no @After.
        service.onDestroy();
    }

    private static SearchHelper.MediaItem firstSound(RecyclerView rows) {
        // Returns null while another adapter, or none, is set, so the wait above keeps polling.
        if (rows.getAdapter() instanceof SearchAdapter) {
            for (MediaSource item : ((SearchAdapter) rows.getAdapter()).items) {
                if (item instanceof SearchHelper.MediaItem && ((SearchHelper.MediaItem) item).type == StreamType.AUDIO_STREAM) {
                    return (SearchHelper.MediaItem) item;
                }
            }
        }
        return null;
    }
}
