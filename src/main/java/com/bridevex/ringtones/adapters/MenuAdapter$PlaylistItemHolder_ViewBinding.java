package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a;

import com.bridevex.ringtones.R;

public class MenuAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
    public MenuAdapter$PlaylistItemHolder_ViewBinding(MenuAdapter.PlaylistItemHolder target,
            View source) {
        target.text = a.c(source, R.id.text, "field 'text'", TextView.class);
    }
}
