/*
 * Star-rating dialog: confirming passes the rounded star value to the listener and closes, while
 * the other two buttons close without reporting. Title and message come from chained setters that
 * must be called before show(), which reads them.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevex.ringtones.R;
import com.willy.ratingbar.ScaleRatingBar;

public class RatingDialog extends BaseDialog {

    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private TextView titleView;
    private TextView contentView;
    private ScaleRatingBar ratingBar;

    private String title;
    private String content;
    private RatingDialog.OnRatingListener listener;

    public RatingDialog(Activity activity, RatingDialog.OnRatingListener listener) {
        super(activity);
        this.listener = listener;
    }

    public RatingDialog setMessage(String content) {
        this.content = content;
        return this;
    }

    public RatingDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    @Override
    int getLayoutResId() {
        return R.layout.dialog_rating_bar;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        ratingBar = (ScaleRatingBar) findViewById(R.id.ratingBar);

        titleView.setText(title);
        contentView.setText(content);

        // Closes without calling the listener, like the cancel icon.
        rateButton.setOnClickListener(v -> dismiss());

        confirmButton.setOnClickListener(v -> {
            // Math.round rounds halves up, so 3.5 stars report 4 and 4.49 report 4; a value
            // rounding to 0 keeps the dialog open with no callback.
            int rating = Math.round(ratingBar.getRating());
            if (rating >= 1 && rating <= 5) {
                // The listener is called without a null check, so one must be passed to the
                // constructor.
                listener.onRated(rating);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(v -> dismiss());
    }

    public interface OnRatingListener {
        void onRated(int rating);
    }

}
