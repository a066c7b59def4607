/*
 * Drives the rating and share entries of the main screen's drawer under Robolectric. A five-star
 * rating goes through a confirmation to a store intent and resets the download count. The startup
 * check shows the rating dialog only once there have been enough downloads since the last rating.
 * Sharing starts a chooser around a text intent.
 */
package com.bridevex.ringtones.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.dialogs.ConfirmDialog;
import com.bridevex.ringtones.dialogs.RatingDialog;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A high rating leads to the store, the rating prompt at start, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class RatingShareTest {
    /**
     * Main screen, launched fresh before every test.
     */
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // Sets up the stubbed backend before launch, so the activity starts with its configuration
        // loaded.
        AppTestSupport.stub();
        main = AppTestSupport.launch().get();
    }

    @Test
    public void fiveStarsShowTheirMessageWithRateThatOpensTheStore() {
        AppTestSupport.menuEntry(main, main.getString(R.string.t_rate)).performClick();
        // The rating dialog opens asynchronously, so the test polls until it is the latest dialog.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog));
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        rating.findViewById(R.id.btnConfirm).performClick();

        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof ConfirmDialog);
        assertEquals("Wonderful! Would you rate us in the store too?",
                ((TextView) message.findViewById(R.id.txtContent)).getText().toString());
        message.findViewById(R.id.btnConfirm).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.bridevex.ringtones", store.getDataString());
        // Confirming five stars stores the rating as 5 and resets the download counter to 0 in the
        // activity's private preferences.
        assertEquals(5, main.getPreferences(0).getInt("rating", -1));
        assertEquals(0, main.getPreferences(0).getInt("downloads", -1));
    }

    @Test
    public void ratingPromptAtStartWaitsForEnoughDownloadsSinceTheLastRating() {
        // With a previous rating of 2, six downloads are not enough for a new prompt.
        main.getPreferences(0).edit().putInt("downloads", 6).putInt("rating", 2).apply();
        main.showStartupDialogs();
        // Once the subscription is disposed the startup check has finished, so the missing rating
        // dialog means it was refused rather than not yet shown.
        assertTrue(AppTestSupport.waitFor(() -> main.ratingDisposable.isDisposed()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        // Raising the count to eleven, with the rating still 2, makes the same check show the
        // dialog with its re-rating text.
        main.getPreferences(0).edit().putInt("downloads", 11).apply();
        main.showStartupDialogs();
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog));
        assertEquals("Has the app got better for you? Rate it again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void shareOffersTheAppsNameAndStoreLink() {
        AppTestSupport.menuEntry(main, main.getString(R.string.share)).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text is the app name
        // followed by the store web link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ringtones https://play.google.com/store/apps/details?id=com.bridevex.ringtones",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
