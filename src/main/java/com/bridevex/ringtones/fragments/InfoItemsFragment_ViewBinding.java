/*
 * Copies three views out of the given root into the fragment's fields at construction;
 * findRequiredViewAsType throws, naming the field, when an id is missing or has the wrong type.
 */
package com.bridevex.ringtones.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class InfoItemsFragment_ViewBinding implements Unbinder {
  public InfoItemsFragment_ViewBinding(final InfoItemsFragment target, View source) {
    target.noResultLayout = Utils.findRequiredViewAsType(source, R.id.noResultLayout, "field 'noResultLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loaderLayout = Utils.findRequiredViewAsType(source, R.id.loaderLayout, "field 'loaderLayout'", RelativeLayout.class);
  }

  /**
   * Leaves the three fields set on the fragment.
   */
  @Override
  public void unbind() {
  }
}
