/*
 * General confirm dialog configured through chained setters before show(), since initViews reads
 * the stored title, message, button labels, image URL and flags only when the dialog is shown. The
 * confirm button always calls the listener; whether the dialog can also be closed by the other
 * controls, the back key or an outside touch depends on the dismissible flag.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridevex.ringtones.R;

public class ConfirmDialog extends BaseDialog {
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    /**
     * When false, the cancel icon becomes an info icon with no click action, the second button is
     * hidden, and back presses and outside touches are ignored.
     */
    private boolean cancelable = true;
    /**
     * Only consulted when the dialog is not dismissible; a dismissible dialog always closes on
     * confirm.
     */
    private boolean dismissOnConfirm = false;
    private String title;
    private String content;
    private String confirmText;
    private String rateText;
    /**
     * Null or empty hides the image view.
     */
    private String imageUrl = null;
    private ConfirmDialog.OnConfirmListener listener;
    private boolean singleButton = false;

    public ConfirmDialog(Activity activity, ConfirmDialog.OnConfirmListener listener) {
        super(activity);
        this.listener = listener;
    }

    public ConfirmDialog setMessage(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
        return this;
    }

    public ConfirmDialog setNegativeText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public ConfirmDialog setPositiveText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setDismissible(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public ConfirmDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    int getLayoutResId() {
        return R.layout.dialog_confirm;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        imageView = (ImageView) findViewById(R.id.img);

        titleView.setText(title);
        contentView.setText(content);

        if (cancelable) {
            rateButton.setOnClickListener(v -> dismiss());

            cancelButton.setOnClickListener(v -> dismiss());
            setCanceledOnTouchOutside(true);
        } else {
            cancelButton.setImageDrawable(activity.getResources()
                    .getDrawable(R.drawable.ic_info_outline_black_24dp));
            // INVISIBLE keeps the button's space in the layout, whereas the single-button option
            // below uses GONE and collapses it.
            rateButton.setVisibility(View.INVISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        if (singleButton)
            rateButton.setVisibility(View.GONE);

        // Expects the label as the first child of the button layout; the confirm label below is
        // expected as its second child.
        if (rateText != null)
            ((TextView) rateButton.getChildAt(0)).setText(rateText);

        if (confirmText != null) {
            ((TextView) confirmButton.getChildAt(1)).setText(confirmText);
        }

        if (imageUrl != null && imageUrl.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            // A tenth-size thumbnail loads first, and the placeholder drawable covers both loading
            // and failure.
            Glide.with(activity)
                    .load(imageUrl)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(v -> {
            // The listener is called without a null check, so one must be passed to the
            // constructor; it runs before the dialog is dismissed.
            listener.onConfirm();
            if (cancelable)
                dismiss();
            else if (dismissOnConfirm)
                dismiss();

        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
