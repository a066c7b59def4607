/*
 * Drives the favourites entry of a home row's popup menu from start to end on a launched
 * MainActivity backed by the stub server. First it checks that a menu request made while the
 * adapter has pending changes opens no popup. It then adds the first home item, switches to the
 * favourites list, and checks that the stored copy matches by id and type. Finally it removes the
 * item and waits for the empty-result layout. The private helper opens a row's menu through its
 * handle and returns the entry with id 3, whose title shows whether the next action adds or
 * removes.
 */
package com.bridevex.ringtones.browse;

import static com.bridevex.ringtones.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.fragments.InfoItemsFragment;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.ringtones.util.SearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A row's menu stores and removes a favourite, and its label follows what is stored. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void theItemMenuAddsListsAndRemovesAFavourite() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        assertTrue("home list not shown", waitFor(() -> !BrowseRows.items(main).isEmpty()));
        // The first home item is the one added; its id and type are compared later with the copy
        // read back from favourites.
        SearchHelper.MediaItem sound = BrowseRows.items(main).get(0);

        // a long press or a handle tap while the list refreshes, before its relayout, opens nothing
        View refreshed = BrowseRows.row(main, BrowseRows.position(main, sound));
        // Marks the adapter's data as changed without letting layout run, so the row views below
        // are pressed while the list is waiting for its relayout.
        BrowseRows.rows(main).getAdapter().notifyDataSetChanged();
        refreshed.performLongClick();
        refreshed.findViewById(R.id.itemHandle).performClick();
        // Null here means neither the long press nor the handle tap built a popup.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        MenuItem add = favouriteEntry(main, sound);
        assertEquals(main.getString(R.string.add_to_favourites), add.getTitle().toString());
        // Clearing the toast record first means the wait below can only succeed on a toast shown
        // by this add.
        ShadowToast.reset();
        // Triggers the entry with id 3 on the popup that favouriteEntry has just opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        assertTrue(waitFor(() -> main.getString(R.string.added_to_favourites).equals(ShadowToast.getTextOfLatestToast())));

        main.showFavourites();
        assertTrue("favourite not listed", waitFor(() -> BrowseRows.results(main, null) != null
                && BrowseRows.results(main, null).listMode == InfoItemsFragment.ListMode.FAVOURITES
                && BrowseRows.titles(main).equals(Collections.singletonList(sound.title))));
        // The row is read again from the favourites list, so removal is driven from the stored
        // item and not from the one taken from the home list.
        SearchHelper.MediaItem stored = BrowseRows.items(main).get(0);
        assertEquals(sound.id, stored.id);
        assertEquals(sound.type, stored.type);

        MenuItem remove = favouriteEntry(main, stored);
        assertEquals(main.getString(R.string.remove_from_favourites), remove.getTitle().toString());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        assertTrue(waitFor(() -> main.getString(R.string.removed_from_favourites).equals(ShadowToast.getTextOfLatestToast())));
        // With the only favourite gone, the empty-result layout becoming visible shows the list
        // was reloaded after the removal.
        assertTrue("favourites not refreshed", waitFor(() ->
                BrowseRows.results(main, null).noResultLayout.getVisibility() == View.VISIBLE));
    }

    /** Opens the row's menu with its handle and waits for the favourites entry (id 3). */
    private static MenuItem favouriteEntry(MainActivity main, SearchHelper.MediaItem item) {
        // The row is looked up by the item's current adapter position, so the helper works on
        // whichever list is showing.
        View row = BrowseRows.row(main, BrowseRows.position(main, item));
        row.findViewById(R.id.itemHandle).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // waitFor allows for the entry appearing after the popup is built.
        assertTrue("no favourites entry", waitFor(() -> popup.getMenu().findItem(3) != null));
        return popup.getMenu().findItem(3);
    }
}
