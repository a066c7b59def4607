/*
 * Looks up the five views of the download action sheet in its inflated layout and assigns them to
 * the fragment's fields, failing if any is absent or of the wrong type.
 */
package com.bridevex.ringtones.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class DownloadMenuItemListDialogFragment_ViewBinding implements Unbinder {
    public DownloadMenuItemListDialogFragment_ViewBinding(DownloadMenuItemListDialogFragment downloadMenuItemListDialogFragment, View view) {
        // Each lookup throws when the id is missing or the view has another type, naming the field
        // from the description string in the message.
        downloadMenuItemListDialogFragment.btn_cancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'btn_cancel'", LinearLayout.class);
        downloadMenuItemListDialogFragment.btn_play = Utils.findRequiredViewAsType(view, R.id.btn_play, "field 'btn_play'", LinearLayout.class);
        downloadMenuItemListDialogFragment.btn_try_again = Utils.findRequiredViewAsType(view, R.id.btn_try_again, "field 'btn_try_again'", LinearLayout.class);
        downloadMenuItemListDialogFragment.btn_remove = Utils.findRequiredViewAsType(view, R.id.btn_remove, "field 'btn_remove'", LinearLayout.class);
        downloadMenuItemListDialogFragment.text = Utils.findRequiredViewAsType(view, R.id.text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
