/*
 * Launches the main screen with the stub backend, plays a video by id and checks the player sheet.
 * A VideoWebview is added to the non-video layout and loads the watch page for that id, and the
 * play queue is hidden while it shows. A click on the video header reverses this.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.util.VideoWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Watching a video in the player sheet and closing it by its header. */
@RunWith(RobolectricTestRunner.class)
public class VideoSheetTest {

    @Test
    public void playVideoShowsWatchPageAndHeaderHidesIt() throws Exception {
        AppTestSupport.stub();
        MainActivity activity = AppTestSupport.launch().get();
        ViewGroup nonVideo = activity.findViewById(R.id.nonVideoLayout);

        activity.playVideo("abc123");
        VideoWebview web = null;
        // Scans the layout's children for the web view, keeping the last one found; null means
        // playVideo added none.
        for (int i = 0; i < nonVideo.getChildCount(); i++) {
            if (nonVideo.getChildAt(i) instanceof VideoWebview) {
                web = (VideoWebview) nonVideo.getChildAt(i);
            }
        }
        assertTrue("web view added", web != null);
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_queue).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected URL is the configured server host plus /watch?v= and the id, passed through
        // AppState.serverUrl.
        assertEquals(AppState.serverUrl(AppState.get().config.server.host + "/watch?v=abc123"), url);

        activity.findViewById(R.id.videoHeader).performClick();
        assertEquals(View.GONE, nonVideo.getVisibility());
        // Closing the video by its header brings the play queue back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_queue).getVisibility());
        // No player is bound, so the sheet goes with the video.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_sheet).getVisibility());
    }
}
