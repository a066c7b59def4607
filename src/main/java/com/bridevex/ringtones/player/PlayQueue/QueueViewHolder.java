/*
 * Holds the views of one play_queue_item row, found once when the row is inflated so each bind
 * reuses them.
 */
package com.bridevex.ringtones.player.PlayQueue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.R;

/** One row of the play queue list. */
public class QueueViewHolder extends RecyclerView.ViewHolder {
    public final TextView itemTitle;
    public final TextView itemArtist;
    public final TextView itemDuration;
    public final ImageView itemThumbnail;
    public final ImageView itemMenu;
    /**
     * The drag handle; PlayQueueItemBuilder starts a drag when it is touched.
     */
    public final ImageView itemHandle;

    /**
     * Each field is whatever findViewById returns for its id, which is null if the layout lacks
     * that id.
     */
    public QueueViewHolder(View view) {
        super(view);
        itemTitle = view.findViewById(R.id.queue_item_title);
        itemArtist = view.findViewById(R.id.queue_item_artist);
        itemDuration = view.findViewById(R.id.queue_item_duration);
        itemThumbnail = view.findViewById(R.id.queue_item_thumbnail);
        itemMenu = view.findViewById(R.id.queue_item_menu);
        itemHandle = view.findViewById(R.id.queue_item_handle);
    }
}
