package com.bridevex.ringtones.player.queue;

import com.bridevex.ringtones.model.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: its items, the current index and how many rows the queue list shows so far
 * (loadMore shows the next page while the list scrolls). Changes are reported to one listener,
 * the player, which keeps its playlist and the queue list in step.
 */
public class PlaybackQueue implements Serializable {
    static final int PAGE_SIZE = 20;

    public interface Listener {
        void onItemsAdded(int start, int count);

        void onItemRemoved(int index, boolean wasCurrent);

        void onItemMoved(int from, int to);

        void onRowsShown(int start, int count);
    }

    private final ArrayList<PlayQueueItem> items = new ArrayList<>();
    private int index;
    private final long startPositionMs;
    private int shown = PAGE_SIZE;
    private transient boolean loading;
    private transient Listener listener;

    public PlaybackQueue(MediaInfo info) {
        this(java.util.Collections.singletonList(info), 0, 0);
    }

    /** startPositionMs: where the first selected item starts playing. */
    public PlaybackQueue(List<MediaInfo> infos, int index, long startPositionMs) {
        for (MediaInfo info : infos) {
            items.add(new PlayQueueItem(info));
        }
        this.index = Math.max(0, Math.min(index, items.size() - 1));
        this.startPositionMs = startPositionMs;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public long getStartPosition() {
        return startPositionMs;
    }

    public PlayQueueItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        if (index >= 0 && index < items.size()) {
            this.index = index;
            if (index >= shown) {
                loadMore();
            }
        }
    }

    public int size() {
        return items.size();
    }

    /** Rows the queue list shows. */
    public int shownCount() {
        return Math.min(shown, items.size());
    }

    public int indexOf(PlayQueueItem item) {
        return items.indexOf(item);
    }

    /** Appends another queue's items; returns the index of the first one. */
    public int append(PlaybackQueue other) {
        int start = items.size();
        items.addAll(other.items);
        if (listener != null) {
            listener.onItemsAdded(start, other.items.size());
        }
        return start;
    }

    public void removeAt(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasCurrent = position == index;
        items.remove(position);
        if (position < index || (wasCurrent && index >= items.size() && index > 0)) {
            index--;
        }
        if (listener != null) {
            listener.onItemRemoved(position, wasCurrent);
        }
    }

    public void move(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to) {
            return;
        }
        items.add(to, items.remove(from));
        if (index == from) {
            index = to;
        } else if (from < index && to >= index) {
            index--;
        } else if (from > index && to <= index) {
            index++;
        }
        if (listener != null) {
            listener.onItemMoved(from, to);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the next page of rows, if any are left. */
    public void loadMore() {
        int before = shownCount();
        if (loading || before >= items.size()) {
            return;
        }
        loading = true;
        shown += PAGE_SIZE;
        if (listener != null) {
            listener.onRowsShown(before, shownCount() - before);
        }
        loading = false;
    }
}
