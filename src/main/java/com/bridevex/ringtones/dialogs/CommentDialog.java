/*
 * Lets the user send a free-text comment tagged with a reason chosen from radio buttons;
 * confirming with text posts it in the background and closes the dialog, while the other two
 * buttons just close it.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bridevex.ringtones.R;
import com.bridevex.ringtones.api.ChannelService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommentDialog extends BaseDialog {

    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private EditText editText;
    private RadioGroup radioGroup;

    public CommentDialog(Activity activity) {
        super(activity);
    }

    @Override
    int getLayoutResId() {
        return R.layout.dialog_comment;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        editText = (EditText) findViewById(R.id.editText);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Closes without sending anything, the same as the cancel icon.
        rateButton.setOnClickListener(v -> dismiss());

        confirmButton.setOnClickListener(v -> {
            // reason sent with the comment: 1 comment, 2 problem, 3 copyright, 0 none selected
            int reason = 0;
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.radioProblem:
                    reason = 2;
                    break;
                case R.id.radioComment:
                    reason = 1;
                    break;
                case R.id.radioCopyright:
                    reason = 3;
                    break;
                default:
                    break;
            }


            // An empty field leaves the dialog open and sends nothing; any non-empty text, even
            // only spaces, is accepted.
            if (editText.getText()
                    .toString()
                    .length() <= 0)
                return;

            // The request runs on the io scheduler and its result is ignored; the language
            // argument is read from the lang string resource.
            ChannelService
                    .sendComment(activity.getString(R.string.lang), reason,
                            editText.getText()
                                    .toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();

            // Dismissal does not wait for the request, so the dialog closes even if sending later
            // fails.
            dismiss();
        });

        cancelButton.setOnClickListener(v -> dismiss());
    }
}
