/*
 * Fires onNearEnd from each downward scroll event that leaves the last visible row within
 * THRESHOLD rows of the adapter's end, so it can run many times for one end.
 */
package com.bridevex.ringtones.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Calls onNearEnd when a list scrolled down to within a few rows of its end. */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 5;

    public abstract void onNearEnd(RecyclerView recyclerView);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Example: with 30 items, it fires once the last visible position is 25 or more; dy > 0
        // skips upward scrolls and calls with dy 0.
        if (dy > 0 && manager instanceof LinearLayoutManager && recyclerView.getAdapter() != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition()
                >= recyclerView.getAdapter().getItemCount() - THRESHOLD) {
            onNearEnd(recyclerView);
        }
    }
}
