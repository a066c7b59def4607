/*
 * Binds the single text view of a menu row to MenuAdapter.PlaylistItemHolder, and later clears it.
 * unbind nulls the holder reference before clearing the field, so a second call would read a null
 * target.
 */
package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class MenuAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
    private MenuAdapter.PlaylistItemHolder target;

    public MenuAdapter$PlaylistItemHolder_ViewBinding(MenuAdapter.PlaylistItemHolder target,
            View source) {
        this.target = target;
        // Throws, naming the field, if the item_menu layout has no text view with this id.
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        MenuAdapter.PlaylistItemHolder target = this.target;
        this.target = null;
        target.text = null;
    }
}
