/*
 * Sets a SuggestionViewHolder's queryView from its item view; txt_query is a required lookup, so a
 * layout without it fails as soon as the holder is created.
 */
package com.bridevex.ringtones.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class SearchAdapter$SuggestionViewHolder_ViewBinding implements Unbinder {
  public SearchAdapter$SuggestionViewHolder_ViewBinding(final SearchAdapter.SuggestionViewHolder target,
      View source) {
    target.queryView = Utils.findRequiredViewAsType(source, R.id.txt_query, "field 'queryView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
