package com.bridevex.ringtones.player;

import android.os.Binder;

/** The player service's binder: hands out the controller and takes playback listeners. */
public class PlayerBinder extends Binder {
    private final AudioPlayer player;

    public PlayerBinder(AudioPlayer player) {
        this.player = player;
    }

    public PlayerController getController() {
        return player;
    }

    public void registerListener(PlaybackEvents.PlaybackListener listener) {
        player.addListener(listener);
    }

    public void unregisterListener(PlaybackEvents.PlaybackListener listener) {
        player.removeListener(listener);
    }
}
