package com.bridevex.ringtones.player.session;

import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.t;

public class PlayWhenReadyListener extends t {

    private final PlayerControls controls;

    public PlayWhenReadyListener(PlayerControls controls) {
        this.controls = controls;
    }

    // Routes play/pause requests to the player controls.

    @Override
    public boolean c(o0 player, boolean playWhenReady) {
        if (playWhenReady) {
            controls.play();
        } else {
           controls.onPause();
        }
        return true;
    }
}
