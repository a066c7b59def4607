package com.bridevex.ringtones.playback;

/**
 * Holds the screen that hosts browsing (MainActivity) so fragments and rows can reach it:
 * a tapped text row searches its text, and show() opens the downloads drawer.
 */
public class PlayerHolder {

    public interface PlayerListener {
        void onInfoItemSelected(String title, String listId);

        void onSearchQuery(String query);

        void openRightDrawer();
    }

    private static PlayerListener listener;

    public static void setListener(PlayerListener playerListener) {
        listener = playerListener;
    }

    public static void removeListener() {
        listener = null;
    }

    public static void onTextItemClick(String text) {
        if (listener != null) {
            listener.onSearchQuery(text);
        }
    }

    public static void register(Object screen) {
        if (screen instanceof PlayerListener) {
            setListener((PlayerListener) screen);
        }
    }

    public static void unregister(Object screen) {
        if (listener == screen) {
            removeListener();
        }
    }

    public static void show() {
        if (listener != null) {
            listener.openRightDrawer();
        }
    }
}
