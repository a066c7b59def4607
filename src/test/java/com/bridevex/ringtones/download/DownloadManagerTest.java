/*
 * Exercises DownloadManager against the stub server, with a recording listener registered before
 * each test and removed after it. Setup fetches the configuration JSON from the stub and installs
 * it in the shared AppState. It also clears cached parameters and any pending download and points
 * downloads at a fresh temporary folder, so each test starts from the same state. The tests cover
 * a successful MP3 download, a video whose every configured extractor fails, and enqueue waiting
 * for the media-audio permission before the download goes ahead.
 */
package com.bridevex.ringtones.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.model.ExtractorConfig;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.stub.StubServer;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads through the stub server, with the configuration the app loads from it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * A fresh folder for each test keeps files from earlier tests out of the empty-folder check.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer stub;
    /**
     * There is one Recorder per test instance, and its completion latch counts down once, so each
     * test waits for a single completed download.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        stub = AppTestSupport.stub();
        // The configuration is fetched with a plain OkHttp call and parsed with Gson into
        // ConfigResponse, the type AppState.config holds.
        String config = new OkHttpClient().newCall(new Request.Builder()
                .url(stub.url() + "/apiv2/com.bridevex.ringtones/config").build()).execute().body().string();
        AppState.get().config = new Gson().fromJson(config, ConfigResponse.class);
        // AppState is shared across tests, so leftovers from an earlier test are reset here.
        AppState.get().cachedParams = null;
        AppState.get().pendingDownload = null;
        AppState.get().downloadDir = folder.getRoot().getAbsolutePath();
        // Registered before any download starts, so the first status updates are recorded.
        DownloadManager.addListener(recorder);
    }

    @After
    public void tearDown() {
        // addListener is static, so the recorder is removed here to keep it out of later tests.
        DownloadManager.removeListener(recorder);
    }

    @Test
    public void mp3ThroughTheApiExtractorIsSavedAndCompleted() throws Exception {
        DownloadItem item = new DownloadItem(new MediaInfo(StreamType.AUDIO_STREAM, "r01", "Classic Phone Ring"));
        DownloadManager.startDownload(item, RuntimeEnvironment.getApplication());

        // await returns false when thirty seconds pass without completion, and the assertion then
        // fails.
        assertTrue(recorder.completed.await(30, TimeUnit.SECONDS));
        assertSame(item, recorder.completedItem);
        // This is the status the item holds once completion has been reported; the failing test
        // below expects a negative status instead.
        assertEquals(7, item.status);
        // The saved name is the media title plus .mp3, inside the configured download folder.
        File file = new File(folder.getRoot(), "Classic Phone Ring.mp3");
        assertEquals(file, item.file);
        byte[] expected = Files.readAllBytes(StubServer.DATA.resolve("sample.mp3"));
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // queued and converting while the status URL moves, then downloading and scanning
        assertTrue(recorder.states.containsAll(Arrays.asList(1, 3, 5, 6)));
        // Comparing indexOf(5) with lastIndexOf(3) shows downloading began only after the last
        // converting update, even when converting was reported more than once.
        assertTrue(recorder.states.indexOf(5) > recorder.states.lastIndexOf(3));
    }

    @Test
    public void failedResolveThroughEveryExtractorEndsInError() throws Exception {
        ArrayList<ExtractorConfig> extractors = new ArrayList<>();
        // Builds one extractor of each type; only the first is given a url below.
        for (String type : new String[]{"page", "api", "record", "internal"}) {
            ExtractorConfig extractor = new ExtractorConfig();
            extractor.type = type;
            extractors.add(extractor);
        }
        // a page address whose placeholder does not take the media id: the page extractor fails
        extractors.get(0).url = "/watch/%d";
        // Replaces the video extractors in the loaded configuration with these four.
        AppState.get().config.extractors.videoExtractors = extractors;
        DownloadItem item = new DownloadItem(new MediaInfo(StreamType.VIDEO_STREAM, "gone1", "Removed video"));
        DownloadManager.startDownload(item, RuntimeEnvironment.getApplication());

        // Completion is reported for a failed download too; waitFor polls the latch count instead
        // of blocking in await.
        assertTrue(AppTestSupport.waitFor(() -> recorder.completed.getCount() == 0));
        assertTrue(item.status < 0);
        assertNull(item.file);
        // Nothing, not even a partial file, is left in the download folder.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void downloadWaitsForTheMediaPermission() throws Exception {
        // A built Activity is needed for the permission request that enqueue makes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItem item = new DownloadItem(new MediaInfo(StreamType.AUDIO_STREAM, "r02", "Nokia Style Tune"));

        DownloadManager.enqueue(item, activity);

        // Without the permission, the item is parked in AppState.pendingDownload and a permission
        // request is made in place of a start.
        assertSame(item, AppState.get().pendingDownload);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_AUDIO));
        // The listener has not been told of an added download while the permission is missing.
        assertFalse(recorder.added.contains(item));

        // Granting both media permissions on the application lets the second enqueue go straight
        // through.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // A fresh item for the same media, not the parked one, is enqueued after the grant.
        DownloadItem granted = new DownloadItem(new MediaInfo(StreamType.AUDIO_STREAM, "r02", "Nokia Style Tune"));
        DownloadManager.enqueue(granted, activity);

        assertTrue(recorder.added.contains(granted));
        assertTrue(recorder.completed.await(30, TimeUnit.SECONDS));
        assertEquals(7, granted.status);
    }

    /**
     * Keeps the added items, the sequence of distinct statuses and the completed item;
     * copy-on-write lists and a volatile field let the test thread read what the callbacks write.
     */
    private static class Recorder implements DownloadManager.DownloadListener {
        final List<DownloadItem> added = new CopyOnWriteArrayList<>();
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final CountDownLatch completed = new CountDownLatch(1);
        volatile DownloadItem completedItem;

        @Override
        public void onDownloadAdded(DownloadItem item) {
            added.add(item);
        }

        @Override
        public void onDownloadUpdated(DownloadItem item) {
            // Repeated updates carrying the same status leave a single entry.
            if (states.isEmpty() || states.get(states.size() - 1) != item.status) {
                states.add(item.status);
            }
        }

        @Override
        public void onDownloadCompleted(DownloadItem item) {
            completedItem = item;
            // Counting down once releases every waiter, and later completions leave the count at
            // zero.
            completed.countDown();
        }

        @Override
        public void onDownloadRemoved(DownloadItem item) {
        }

        @Override
        public void onDownloadsAdded(ArrayList<DownloadItem> items) {
        }
    }
}
