/*
 * Launches the main screen with the stub backend and walks the low-rating path. Two stars show the
 * server's two-star message, and confirming it opens the comment dialog. An empty comment is
 * refused, and a written one is posted. The stub's RatingRoutes records each posted comment as a
 * field map, which the test checks by count and by field.
 */
package com.bridevex.ringtones.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.dialogs.CommentDialog;
import com.bridevex.ringtones.dialogs.ConfirmDialog;
import com.bridevex.ringtones.dialogs.RatingDialog;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.stub.RatingRoutes;
import com.bridevex.stub.StubServer;
import com.google.gson.JsonParser;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A low rating leads to the comment dialog, whose comment reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class RatingCommentTest {

    @Test
    public void lowRatingShowsItsMessageThenTheCommentDialogWhichSendsOnlyText() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        // The expected text is read from the stub's rating.json under the app's current language
        // key, so the test follows whatever the stub serves.
        String twoStars = JsonParser.parseString(StubServer.read("rating.json")).getAsJsonObject()
                .getAsJsonObject(main.getString(R.string.lang)).get("rating_message_2").getAsString();

        AppTestSupport.menuEntry(main, main.getString(R.string.t_rate)).performClick();
        assertTrue("no rating dialog", AppTestSupport.waitFor(() -> latest() instanceof RatingDialog));
        Dialog rating = latest();
        ((ScaleRatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        rating.findViewById(R.id.btnConfirm).performClick();

        Dialog message = latest();
        assertTrue(message instanceof ConfirmDialog);
        assertEquals(twoStars, ((TextView) message.findViewById(R.id.txtContent)).getText().toString());
        // Confirming the low-rating message opens the comment dialog rather than the store.
        message.findViewById(R.id.btnConfirm).performClick();

        Dialog comment = latest();
        assertTrue(comment instanceof CommentDialog);
        ((RadioGroup) comment.findViewById(R.id.radioGroup)).check(R.id.radioCopyright);
        // The count before sending lets the test find the new comment by index, even if earlier
        // ones were recorded.
        int before = RatingRoutes.comments().size();
        comment.findViewById(R.id.btnConfirm).performClick();
        // With a reason but no text, confirm keeps the dialog open, and the final count of one new
        // comment shows that nothing was sent.
        assertTrue("an empty comment closed the dialog", comment.isShowing());

        ((EditText) comment.findViewById(R.id.editText)).setText("Please remove my sound");
        comment.findViewById(R.id.btnConfirm).performClick();
        // Posting is asynchronous, so the test polls until the stub records the comment.
        assertTrue(AppTestSupport.waitFor(() -> RatingRoutes.comments().size() > before));
        assertEquals(before + 1, RatingRoutes.comments().size());
        Map<String, String> sent = RatingRoutes.comments().get(before);
        assertEquals("3", sent.get("reason"));
        // Of the posted fields, only the reason and the text are checked.
        assertEquals("Please remove my sound", sent.get("text"));
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }
}
