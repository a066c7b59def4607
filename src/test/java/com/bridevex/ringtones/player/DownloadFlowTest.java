/*
 * Drives downloads through the MainActivity screens with the stub server behind them. The first
 * test grants both media permissions and taps the first MP3 button found among the home rows. It
 * then checks the banner text, the saved bytes against the stub's sample, and a downloads counter
 * in the activity preferences, before opening the finished download's menu and removing it. The
 * second test places a video file in the download folder, reports it as a finished download, and
 * checks that Play starts an ACTION_VIEW intent whose content URI resolves to that file. openMenu
 * taps a download row and returns the view of the dialog fragment tagged DOWNLOAD_ITEM_MENU.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.dialogs.DownloadMenuItemListDialogFragment;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloading as a user meets it: a row's MP3 button, the banner, and the download's menu; its play. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    @Test
    public void mp3ButtonDownloadsShowsTheBannerAndTheMenuRemovesIt() throws Exception {
        AppTestSupport.stub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = AppTestSupport.launch().get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Waits until the adapter holds more than one item before laying out.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1));
        // Lays the list out so its child views exist for the search below.
        AppTestSupport.layOut(rows);

        View mp3 = null;
        // Not every row has an MP3 button; the loop stops at the first child that has one.
        for (int i = 0; mp3 == null && i < rows.getChildCount(); i++) {
            mp3 = rows.getChildAt(i).findViewById(R.id.btn_music);
        }
        mp3.performClick();
        TextView banner = main.findViewById(R.id.txtNotification);
        assertTrue("no banner", AppTestSupport.waitFor(() -> main.notificationLayout.getVisibility() == View.VISIBLE));
        // The banner names the downloaded title, and the saved file below uses the same title plus
        // .mp3.
        assertEquals("MP3 downloaded: Marimba Ring", banner.getText().toString());
        File saved = new File(AppState.get().downloadDir, "Marimba Ring.mp3");
        assertTrue(Arrays.equals(Files.readAllBytes(StubServer.DATA.resolve("sample.mp3")), Files.readAllBytes(saved.toPath())));
        // Mode 0 is MODE_PRIVATE, and the counter stored there reads one after this single
        // download.
        assertEquals(1, main.getPreferences(0).getInt("downloads", 0));

        // the completed download's menu offers play and remove; remove takes it off the list
        RecyclerView downloads = main.findViewById(R.id.download_list);
        View menu = openMenu(main, downloads, "Marimba Ring");
        // A finished download shows play and hides cancel and try-again.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_try_again).getVisibility());
        menu.findViewById(R.id.btn_remove).performClick();
        // Rows are found by title, so null means the download has left the list.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.row(downloads, "Marimba Ring") == null));
    }

    @Test
    public void aDownloadedVideosPlayHandsItsFileToAPlayer() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        File video = new File(AppState.get().downloadDir, "Clip.mp4");
        // The download folder may not exist yet in a fresh app, so it is created before the copy.
        video.getParentFile().mkdirs();
        Files.copy(StubServer.DATA.resolve("sample.mp4"), video.toPath());
        DownloadItem item = new DownloadItem(new MediaInfo(StreamType.VIDEO_STREAM, "v01", "Clip"));
        // Gives the item the status a completed download holds in DownloadManagerTest and sets its
        // file, so no download has to run.
        item.status = 7;
        item.file = video;
        // Hands the item straight to the activity's listener method.
        main.onDownloadAdded(item);

        RecyclerView downloads = main.findViewById(R.id.download_list);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.row(downloads, "Clip") != null));
        openMenu(main, downloads, "Clip").findViewById(R.id.btn_play).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // Without this read grant the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver checks that it serves the copied file's
        // name and size.
        try (Cursor file = main.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Clip.mp4", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Taps the download row with the title and returns the view of the menu it opens. */
    private static View openMenu(MainActivity main, RecyclerView downloads, String title) {
        AppTestSupport.row(downloads, title).performClick();
        // Showing a dialog fragment commits asynchronously, so the helper waits for its tag before
        // reading its view.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_ITEM_MENU") != null);
        return ((DownloadMenuItemListDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("DOWNLOAD_ITEM_MENU")).getView();
    }
}
