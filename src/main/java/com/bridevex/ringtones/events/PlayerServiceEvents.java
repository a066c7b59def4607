package com.bridevex.ringtones.events;

/** What a screen that uses the player service does for it. */
public interface PlayerServiceEvents {
    /** Binds to the player service when it is not bound yet. */
    void ensureBound();
}
