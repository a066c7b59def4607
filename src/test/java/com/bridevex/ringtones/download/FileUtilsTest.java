/*
 * Checks FileUtils on a download folder pointed at a temporary directory holding one MP3 and one
 * MP4. The audio list holds only the MP3 and the video list only the MP4, each titled by the file
 * name without its extension and typed as FILE. The same local id then drives two renames and a
 * delete. This shows that the id stays valid after a rename and that deleting the audio file
 * leaves the video listed.
 */
package com.bridevex.ringtones.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.util.FileUtils;
import com.bridevex.ringtones.util.SearchHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Musics and Videos lists of the download folder, and a file's rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedFileIsListedRenamedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FileUtils reads the folder from the shared AppState, so pointing it here keeps the test
        // inside the temporary directory.
        AppState.get().downloadDir = folder.getRoot().getAbsolutePath();
        // Three bytes suffice, since the test checks only listing by name and extension.
        Files.write(new File(folder.getRoot(), "Marimba Ring.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder.getRoot(), "Clip.mp4").toPath(), new byte[]{4, 5, 6});

        ArrayList<SearchHelper.MediaItem> audio = FileUtils.getDownloadedAudio(context);
        assertEquals(1, audio.size());
        assertEquals("Marimba Ring", audio.get(0).title);
        assertEquals(StreamType.FILE, audio.get(0).type);
        assertEquals("Clip", FileUtils.getDownloadedVideos(context).get(0).title);

        // the row keeps its id after a rename, as the list on the screen does
        long id = audio.get(0).localId;
        File renamed = new File(folder.getRoot(), "Wake Up.mp3");
        // renameFile keeps the .mp3 extension and returns the new absolute path.
        assertEquals(renamed.getAbsolutePath(), FileUtils.renameFile(context, "Wake Up", id));
        assertFalse(new File(folder.getRoot(), "Marimba Ring.mp3").exists());
        assertTrue(renamed.exists());
        assertEquals("Wake Up", FileUtils.getDownloadedAudio(context).get(0).title);
        // A second rename through the same id shows it still finds the file under its new name.
        FileUtils.renameFile(context, "Alarm", id);
        assertTrue(new File(folder.getRoot(), "Alarm.mp3").exists());

        FileUtils.deleteFile(context, id);
        assertFalse(new File(folder.getRoot(), "Alarm.mp3").exists());
        assertTrue(FileUtils.getDownloadedAudio(context).isEmpty());
        // The MP4 stays listed after the audio entry is deleted.
        assertEquals(1, FileUtils.getDownloadedVideos(context).size());
    }
}
