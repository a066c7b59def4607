/*
 * Adapts ItemTouchHelper's drag and swipe callbacks to adapter positions, so subclasses get
 * onMove(from, to) and onSwiped(index) as plain ints.
 */
package com.bridevex.ringtones.player.PlayQueue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** ItemTouchHelper callback for the queue list: rows drag up and down and swipe away sideways. */
public abstract class QueueMoveCallback extends ItemTouchHelper.SimpleCallback {

    public QueueMoveCallback() {
        // Rows drag vertically and swipe either way.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public abstract void onMove(int sourceIndex, int targetIndex);

    public abstract void onSwiped(int index);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Rows of different view types never trade places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts only through ItemTouchHelper.startDrag, such as when the handle's touch
        // asks for it through onStartDrag.
        return false;
    }
}
