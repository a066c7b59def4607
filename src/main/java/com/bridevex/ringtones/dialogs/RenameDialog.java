/*
 * Asks for a new name in a text field prefilled from setName, reporting the entered text to the
 * listener on confirm and closing; the other two buttons close without reporting.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridevex.ringtones.R;

public class RenameDialog extends BaseDialog {

    /**
     * Public and read only when the dialog is shown, so a change after show() appears at the next
     * show.
     */
    public String text;
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private EditText editText;
    private RenameDialog.OnRenameListener listener;

    public RenameDialog(Activity activity, RenameDialog.OnRenameListener listener) {
        super(activity);
        this.listener = listener;
    }

    public RenameDialog setName(String text) {
        this.text = text;
        return this;
    }

    @Override
    int getLayoutResId() {
        return R.layout.dialog_rename;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        editText = (EditText) findViewById(R.id.editText);

        editText.setText(text);

        rateButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            // The length check rejects only an empty field; the text is not trimmed, so a name of
            // just spaces is passed on.
            if (editText.getText()
                    .toString()
                    .length() > 0) {
                listener.onRenamed(editText.getText()
                        .toString());
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }

    public interface OnRenameListener {
        void onRenamed(String name);
    }

}
