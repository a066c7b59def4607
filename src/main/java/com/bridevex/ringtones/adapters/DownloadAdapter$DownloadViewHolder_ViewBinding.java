package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a;

import com.bridevex.ringtones.R;

public class DownloadAdapter$DownloadViewHolder_ViewBinding implements Unbinder {
    public DownloadAdapter$DownloadViewHolder_ViewBinding(DownloadAdapter.DownloadViewHolder target,
            View source) {
        target.titleView = a.c(source, R.id.title, "field 'titleView'", TextView.class);

        target.statusView = a.c(source, R.id.status, "field 'statusView'", TextView.class);

        target.typeView = a.c(source, R.id.type, "field 'typeView'", TextView.class);

        target.iconView = a.c(source, R.id.icon, "field 'iconView'", ImageView.class);

        target.progressView = a.c(source, R.id.progress, "field 'progressView'", ProgressBar.class);
    }
}
