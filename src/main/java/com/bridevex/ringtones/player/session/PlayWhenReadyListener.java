/*
 * A forwarding player that sends play and pause requests to PlayerControls instead of the wrapped
 * player. play() and pause() go through setPlayWhenReady, and every call not overridden here
 * reaches the wrapped player unchanged.
 */
package com.bridevex.ringtones.player.session;

import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.Player;

public class PlayWhenReadyListener extends ForwardingPlayer {

    private final PlayerControls controls;

    public PlayWhenReadyListener(Player player, PlayerControls controls) {
        super(player);
        this.controls = controls;
    }

    // Routes play/pause requests to the player controls.

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            controls.play();
        } else {
           controls.onPause();
        }
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }
}
