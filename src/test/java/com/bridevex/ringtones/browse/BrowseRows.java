/*
 * Test helpers that read the main screen's fragment container. They find the shown fragment,
 * narrow it to a results fragment for a query, and read the SearchAdapter's items, titles and
 * laid-out row views. items skips any source that is not a MediaItem, so its indexes can differ
 * from adapter positions; position and row use the adapter's own list.
 */
package com.bridevex.ringtones.browse;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.adapters.SearchAdapter;
import com.bridevex.ringtones.fragments.InfoItemsFragment;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.ringtones.util.SearchHelper;

import java.util.ArrayList;
import java.util.List;

/** Reads the rows of the screen's current browse fragment. */
final class BrowseRows {
    private BrowseRows() {
    }

    /** The fragment the screen shows now. */
    static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The shown InfoItemsFragment when it has searched the query (null: any), else null. */
    static InfoItemsFragment results(MainActivity main, String query) {
        Fragment fragment = fragment(main);
        // getView() != null rules out a fragment that has no view yet or any more, so a waitFor
        // poll keeps going until results can be read.
        if (fragment instanceof InfoItemsFragment && fragment.getView() != null
                && (query == null || query.equals(((InfoItemsFragment) fragment).query))) {
            return (InfoItemsFragment) fragment;
        }
        return null;
    }

    static RecyclerView rows(MainActivity main) {
        return AppTestSupport.shownList(main);
    }

    /** The result rows (sounds and videos) of the current fragment, in order. */
    static List<SearchHelper.MediaItem> items(MainActivity main) {
        List<SearchHelper.MediaItem> items = new ArrayList<>();
        RecyclerView rows = rows(main);
        if (rows != null && rows.getAdapter() instanceof SearchAdapter) {
            // The adapter list holds every entry; only MediaItem entries are kept, so other rows
            // do not count toward the sizes the tests check.
            for (MediaSource source : ((SearchAdapter) rows.getAdapter()).items) {
                if (source instanceof SearchHelper.MediaItem) {
                    items.add((SearchHelper.MediaItem) source);
                }
            }
        }
        return items;
    }

    static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (SearchHelper.MediaItem item : items(main)) {
            titles.add(item.title);
        }
        return titles;
    }

    /** The laid-out row view of the adapter position, or null. */
    static View row(MainActivity main, int position) {
        RecyclerView rows = rows(main);
        // Scrolling first brings the position within the 4000-pixel layout; otherwise a far row
        // has no view holder and null is returned.
        rows.scrollToPosition(position);
        AppTestSupport.layOut(rows);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static int position(MainActivity main, MediaSource item) {
        // Gives -1 when the item is not in the adapter; throws when no list is shown or its
        // adapter is not a SearchAdapter.
        return ((SearchAdapter) rows(main).getAdapter()).items.indexOf(item);
    }
}
