/*
 * Attaches a SearchViewHolder's fields to views found in its item view. The five required lookups
 * must find a view of the stated type, and ButterKnife throws naming the field when one is absent.
 * The three button containers are looked up optionally, so they stay null in layouts without those
 * ids.
 */
package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class SearchAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  public SearchAdapter$SearchViewHolder_ViewBinding(final SearchAdapter.SearchViewHolder target,
      View source) {
    target.imageView = Utils.findRequiredViewAsType(source, R.id.itemThumbnailView, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.itemVideoTitleView, "field 'titleView'", TextView.class);
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.itemAdditionalDetails, "field 'detailsView'", TextView.class);
    target.itemDurationView = Utils.findRequiredViewAsType(source, R.id.itemDurationView, "field 'itemDurationView'", TextView.class);
    target.itemHandle = Utils.findRequiredViewAsType(source, R.id.itemHandle, "field 'itemHandle'", ImageView.class);
    // These optional lookups return null when the id is missing, which is why SearchViewHolder
    // null-checks each button before adding listeners.
    target.btnMusic = Utils.findOptionalViewAsType(source, R.id.btn_music, "field 'btnMusic'", LinearLayout.class);
    target.btnPlay = Utils.findOptionalViewAsType(source, R.id.btn_play, "field 'btnPlay'", LinearLayout.class);
    target.btnVideo = Utils.findOptionalViewAsType(source, R.id.btn_video, "field 'btnVideo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
