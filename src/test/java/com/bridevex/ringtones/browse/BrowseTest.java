/*
 * Robolectric tests that drive MainActivity against the stub server. Each test starts the stub,
 * launches through EntryActivity, acts through the toolbar, search intents or row clicks, and
 * polls with waitFor until the asynchronous loads show the expected rows. Expected list contents
 * are read from the stub's catalogue.json, so the tests follow that file rather than fixed titles.
 * Searches are sent as ACTION_SEARCH intents to the running activity through newIntent.
 */
package com.bridevex.ringtones.browse;

import static com.bridevex.ringtones.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.fragments.ListsFragment;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.ringtones.util.SearchHelper;
import com.bridevex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The home list, the lists screen, search with its pages, messages and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void homeShowsTheFirstListAndTheListsScreenOpensAnother() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        // The expected titles are read before waiting, and equals also checks their order.
        List<String> popular = catalogueTitles("popular");
        assertTrue("home list not shown", waitFor(() -> BrowseRows.titles(main).equals(popular)));
        // The home list must be the first configured list, with its name as the toolbar title.
        assertEquals(AppState.get().config.configuration.lists.get(0).name, main.getTitle().toString());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Runs the menu action directly, as a toolbar tap would, without clicking a rendered menu
        // view.
        toolbar.getMenu().performIdentifierAction(R.id.action_lists, 0);
        assertTrue(waitFor(() -> listRow(main, "Funny sounds") != null));
        listRow(main, "Funny sounds").performClick();

        List<String> funny = catalogueTitles("funny");
        assertTrue("tapped list not opened", waitFor(() -> BrowseRows.titles(main).equals(funny)));
        assertEquals("Funny sounds", main.getTitle().toString());
    }

    @Test
    public void searchShowsMatchingRowsAndLoadsPagesOnScrollUntilAllLoaded() throws Exception {
        AppTestSupport.stub();
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity main = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ring"));
        // The first page must hold ten MediaItem rows; non-item rows are not counted.
        assertTrue("first page not shown", waitFor(() -> BrowseRows.results(main, "ring") != null
                && BrowseRows.items(main).size() == 10));
        for (SearchHelper.MediaItem item : BrowseRows.items(main)) {
            // A row matches if "ring" appears in its title, details or channel, ignoring case; a
            // null field joins as "null" and cannot match on its own.
            String text = (item.title + " " + item.details + " " + item.channelTitle).toLowerCase();
            assertTrue(item.title, text.contains("ring"));
        }

        // Clears earlier toasts, so the all-loaded check below sees only toasts from these
        // scrolls.
        ShadowToast.reset();
        // Totals expected after each scroll: 10 + 10, then + 1, so 21 matches in all; each scroll
        // must load exactly one more page.
        int[] expected = {20, 21};
        for (int count : expected) {
            scrollToEnd(main);
            assertTrue("page of " + count + " not loaded", waitFor(() -> BrowseRows.items(main).size() == count));
        }
        // A scroll after the last page must load nothing and show the all_loaded toast instead.
        scrollToEnd(main);
        assertTrue(waitFor(() -> main.getString(R.string.all_loaded).equals(ShadowToast.getTextOfLatestToast())));
        List<String> ids = new ArrayList<>();
        for (SearchHelper.MediaItem item : BrowseRows.items(main)) {
            ids.add(item.id);
        }
        // Ids stay unique only if each next-page address moves on; a repeated page would add
        // duplicates.
        assertEquals("a page came twice", ids.size(), new HashSet<>(ids).size());
    }

    @Test
    public void aMessageRowSearchesItsTextAndNoResultsShowTheEmptyView() throws Exception {
        AppTestSupport.stub();
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity main = controller.get();

        // A misspelled query: the test expects a row whose text is "piano", and tapping it must
        // run a search for that text.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pianno"));
        assertTrue(waitFor(() -> BrowseRows.results(main, "pianno") != null && messageRow(main) != null));
        View message = messageRow(main);
        message.performClick();
        assertTrue("message did not search its text",
                waitFor(() -> BrowseRows.results(main, "piano") != null
                        && BrowseRows.titles(main).contains("Piano Ring Melody")));

        // A query with no matches must show the fragment's noResultLayout.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzzzzz"));
        assertTrue("no empty view", waitFor(() -> BrowseRows.results(main, "zzzzzz") != null
                && BrowseRows.results(main, "zzzzzz").noResultLayout.getVisibility() == View.VISIBLE));
    }

    @Test
    public void moreThanThreeLettersFillTheSearchViewWithCatalogueSuggestions() throws Exception {
        AppTestSupport.stub();
        MainActivity main = AppTestSupport.launch().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        assertNotNull(searchView);
        searchView.setIconified(false);
        // Passing false only types the text, so suggestions fill without a search being run.
        searchView.setQuery("bell", false);
        assertTrue("no suggestions", waitFor(() -> {
            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
            return cursor != null && cursor.getCount() > 0;
        }));
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        cursor.moveToFirst();
        // The cursor's "query" column holds the suggestion text; exactly one entry is expected for
        // "bell".
        assertEquals("church bell ring", cursor.getString(cursor.getColumnIndex("query")));
        assertEquals(1, cursor.getCount());
    }

    private static void scrollToEnd(MainActivity main) {
        RecyclerView rows = BrowseRows.rows(main);
        // Scrolls to and lays out the last adapter row, as a user reaching the end of the list
        // would.
        BrowseRows.row(main, rows.getAdapter().getItemCount() - 1);
    }

    private static View messageRow(MainActivity main) {
        RecyclerView rows = BrowseRows.rows(main);
        if (rows == null || rows.getAdapter() == null) {
            return null;
        }
        // Lays out each position in turn; a row is the message when one of its visible texts is
        // exactly "piano".
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = BrowseRows.row(main, i);
            if (row != null && AppTestSupport.texts(row).contains("piano")) {
                return row;
            }
        }
        return null;
    }

    private static View listRow(MainActivity main, String name) {
        Fragment fragment = BrowseRows.fragment(main);
        // The lists screen's root view is the RecyclerView itself; anything else means that screen
        // is not shown yet.
        if (!(fragment instanceof ListsFragment) || !(fragment.getView() instanceof RecyclerView)) {
            return null;
        }
        return AppTestSupport.row((RecyclerView) fragment.getView(), name);
    }

    /** The titles of a catalogue list's items, in the list's order. */
    static List<String> catalogueTitles(String listId) throws Exception {
        JsonObject catalogue = JsonParser.parseString(StubServer.read("catalogue.json")).getAsJsonObject();
        List<String> titles = new ArrayList<>();
        // Each id in the list's array is matched against every item. The order comes from the
        // list; an id with no item adds nothing, and a repeated id adds its title again.
        for (JsonElement id : catalogue.getAsJsonObject("lists").getAsJsonArray(listId)) {
            for (JsonElement item : catalogue.getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").equals(id)) {
                    titles.add(item.getAsJsonObject().get("title").getAsString());
                }
            }
        }
        return titles;
    }
}
