package com.bridevex.ringtones.events;

/** The same holder as playback.PlayerHolder, under the name the player screen uses. */
public class PlayerHolder extends com.bridevex.ringtones.playback.PlayerHolder {
}
