/*
 * Binds the five views of a download row to the fields of a DownloadAdapter.DownloadViewHolder,
 * and later releases them. The constructor looks up each id inside the row view and assigns the
 * typed view to the matching holder field. unbind clears the holder's fields and this object's own
 * reference. It must run only once, because a second call reads a null target.
 */
package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class DownloadAdapter$DownloadViewHolder_ViewBinding implements Unbinder {
    private DownloadAdapter.DownloadViewHolder target;

    public DownloadAdapter$DownloadViewHolder_ViewBinding(DownloadAdapter.DownloadViewHolder target,
            View source) {
        this.target = target;
        // The lookup throws, naming the field, when the row view lacks the id or holds a view of
        // another type, so the item_download layout must contain all five ids.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);

        target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);

        target.typeView = Utils.findRequiredViewAsType(source, R.id.type, "field 'typeView'", TextView.class);

        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);

        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DownloadAdapter.DownloadViewHolder target = this.target;
        // The reference is dropped before the fields are cleared, so this binding no longer keeps
        // the holder reachable after unbind.
        this.target = null;
        target.titleView = null;
        target.statusView = null;
        target.typeView = null;
        target.iconView = null;
        target.progressView = null;
    }
}
