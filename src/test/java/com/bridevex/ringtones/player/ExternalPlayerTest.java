/*
 * Checks what happens when a downloaded music file is tapped while the configuration names an
 * external player: an offer for that player appears, and confirming it opens the player's store
 * page. After launch, the test sets the player in the shared configuration and copies the stub's
 * sample MP3 into the download folder. It also clears the activities started so far, so that the
 * next started activity is the one the confirm button opens. The row is tapped, the double-tap
 * timeout is allowed to pass, and the offer dialog is identified by its title text.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;


import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.dialogs.ConfirmDialog;
import com.bridevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A downloaded file offers the configured external player, which opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerTest {
    @Test
    public void confirmingTheMissingExternalPlayerOpensItsStorePage() throws Exception {
        AppTestSupport.stub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = AppTestSupport.launch().get();
        ConfigResponse.AppConfiguration.ExternalPlayer player = new ConfigResponse.AppConfiguration.ExternalPlayer();
        player.packageName = "com.example.player";
        player.title = "Get our player";
        AppState.get().config.features.externalPlayer = player;
        Files.copy(StubServer.DATA.resolve("sample.mp3"), new File(AppState.get().downloadDir, "Bell.mp3").toPath());
        // Clears the activities already started, so getNextStartedActivity below returns the store
        // intent.
        AppTestSupport.drainStartedActivities(main);

        main.showDownloadedMusic();
        // A one-element array lets the lambda store the row it found for use after the wait.
        View[] row = new View[1];
        assertTrue("file not listed", AppTestSupport.waitFor(() -> AppTestSupport.shownList(main) != null
                && (row[0] = AppTestSupport.row(AppTestSupport.shownList(main), "Bell")) != null));
        row[0].performClick();
        // a single tap is told from a double one once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        // The latest dialog must be a ConfirmDialog whose texts include the configured title, not
        // just any dialog.
        assertTrue("no offer", AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Get our player")));
        Dialog offer = ShadowDialog.getLatestDialog();

        offer.findViewById(R.id.btnConfirm).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing opened", store);
        // The market URI carries the configured package name as its id parameter.
        assertEquals("market://details?id=com.example.player", String.valueOf(store.getData()));
    }
}
