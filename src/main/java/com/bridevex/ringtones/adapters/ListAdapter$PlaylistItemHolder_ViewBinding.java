/*
 * Binds the text and image views of a list row to a ListAdapter.PlaylistItemHolder, and later
 * clears them. The constructor looks up each id in the row view. unbind drops the holder reference
 * and nulls both fields, so it can run only once.
 */
package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class ListAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
    private ListAdapter.PlaylistItemHolder target;

    public ListAdapter$PlaylistItemHolder_ViewBinding(ListAdapter.PlaylistItemHolder target,
            View source) {
        this.target = target;
        // The lookup fails, naming the field, when the item_playlist layout lacks the id or the
        // view has another type.
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    }

    @Override
    public void unbind() {
        ListAdapter.PlaylistItemHolder target = this.target;
        this.target = null;
        target.text = null;
        target.img = null;
    }
}
