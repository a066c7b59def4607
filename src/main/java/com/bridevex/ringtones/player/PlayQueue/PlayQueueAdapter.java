/*
 * Shows a PlaybackQueue in a RecyclerView. Each row is inflated once into a QueueViewHolder and
 * filled by one shared PlayQueueItemBuilder, which also carries the tap listener. The row count
 * follows the queue's shown pages, so later rows appear only after the queue shows more and
 * refresh rebinds the list.
 */
package com.bridevex.ringtones.player.PlayQueue;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.R;
import com.bridevex.ringtones.player.queue.PlaybackQueue;

/** The queue list's adapter: the rows the play queue shows so far, the current one in bold. */
public class PlayQueueAdapter extends RecyclerView.Adapter<QueueViewHolder> {
    private final PlaybackQueue queue;
    private final PlayQueueItemBuilder builder = new PlayQueueItemBuilder();

    public PlayQueueAdapter(PlaybackQueue queue) {
        this.queue = queue;
    }

    public void setItemListener(PlayQueueItemBuilder.QueueItemListener listener) {
        builder.setItemListener(listener);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.play_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        // Bold goes only to the row at the queue's current index.
        builder.buildItem(holder, queue.getItem(position), position == queue.getIndex());
    }

    @Override
    public int getItemCount() {
        // Never more than the queue's size.
        return queue.shownCount();
    }
}
