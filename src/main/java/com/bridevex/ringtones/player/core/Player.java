package com.bridevex.ringtones.player.core;

public interface Player {

    /**
     * Reports how far resolving a stream got: state 0 started, 1 queued, 2 preparing, 3 converting,
     * 4 resolved; a negative state is an error. progress is a percentage.
     */
    interface ProgressCallback {
        void onProgress(int state, int progress);
    }
}
