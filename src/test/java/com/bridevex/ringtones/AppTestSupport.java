package com.bridevex.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.fragments.InfoItemsFragment;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stub server, waiting on background work, and the launch. */
public final class AppTestSupport {
    private static StubServer stub;
    private static int port;

    private AppTestSupport() {
    }

    /** Starts the stub server once and points the app's server setting at it. */
    public static StubServer stub() throws IOException {
        if (stub == null) {
            // the app's clients keep the address they were built with, so a restart keeps the port
            stub = StubServer.start(port);
            port = Integer.parseInt(stub.url().replaceAll(".*:", ""));
        }
        System.setProperty(AppState.SERVER_PROPERTY, stub.url());
        return stub;
    }

    /** Stops the stub server, as when no server can be reached; the next stub() starts it again. */
    public static void stopStub() throws IOException {
        stub().stop();
        stub = null;
    }

    /** The texts of every row an adapter holds, each row bound on its own. */
    public static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The list of the InfoItemsFragment the screen shows, or null while none is shown. */
    public static RecyclerView shownList(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return shown instanceof InfoItemsFragment && shown.getView() != null
                ? ((InfoItemsFragment) shown).recyclerView : null;
    }

    /** Drops the activities the activity has started so far, so that the next one is new. */
    public static void drainStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The drawer row showing the text. */
    public static View menuEntry(MainActivity main, String text) {
        return row(main.findViewById(R.id.menu_list), text);
    }

    /** The row of a list showing the text, with the list laid out tall enough for every row. */
    public static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Measures and lays out a list 480 by 4000 pixels, so that its rows exist as views. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Runs the main looper until the condition holds or thirty seconds pass; true when it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Opens EntryActivity as the launcher does and follows it to the activity it starts. */
    public static ActivityController<MainActivity> launch() {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(entry).getNextStartedActivity()) != null);
        if (next[0] == null) {
            throw new AssertionError("EntryActivity opened nothing");
        }
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
