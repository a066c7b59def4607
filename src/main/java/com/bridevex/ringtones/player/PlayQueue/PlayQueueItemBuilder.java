/*
 * Binds one queue row: title (bold when current), artist, duration and thumbnail. It also wires
 * the menu button, long press and drag handle to one listener, which may be set at any time.
 */
package com.bridevex.ringtones.player.PlayQueue;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.bumptech.glide.Glide;
import com.bridevex.ringtones.util.TimeFormat;

/** Fills a queue row from its item and sends the row's taps to the listener. */
public class PlayQueueItemBuilder {

    public interface QueueItemListener {
        void onItemMenu(PlayQueueItem item, android.view.View view);

        void onItemRemove(PlayQueueItem item, android.view.View view);

        void onStartDrag(QueueViewHolder viewHolder);
    }

    private QueueItemListener listener;

    public void setItemListener(QueueItemListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void buildItem(QueueViewHolder holder, PlayQueueItem item, boolean current) {
        holder.itemTitle.setText(item.getTitle());
        holder.itemTitle.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemArtist.setText(item.getArtist());
        // Durations are in seconds; zero or less leaves the field blank.
        holder.itemDuration.setText(item.getDuration() > 0 ? TimeFormat.format((int) item.getDuration()) : "");
        if (!item.getThumbnailUrl().isEmpty()) {
            Glide.with(holder.itemView.getContext()).load(item.getThumbnailUrl()).into(holder.itemThumbnail);
        }
        // Listeners are set again on every bind, because a recycled holder must report the item it
        // now shows. The null check runs at tap time, not at bind time.
        holder.itemMenu.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemMenu(item, view);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onItemRemove(item, view);
            }
            // Consumes the long press, so no click follows it.
            return true;
        });
        holder.itemHandle.setOnTouchListener((view, event) -> {
            if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(holder);
            }
            // Returns false so the touch stays unconsumed; only ACTION_DOWN asks for the drag.
            return false;
        });
    }
}
