package com.bridevex.ringtones.player;

import com.bridevex.ringtones.model.MediaInfo;
import com.google.android.exoplayer2.PlaybackParameters;

/** Callbacks the player service sends to the screens registered on its binder. */
public interface PlaybackEvents {

    interface PlaybackListener {
        /**
         * state: 124 playing, 126 paused, 128 ended, other codes while blocked or buffering;
         * repeatMode 0 off, 1 one, 2 all.
         */
        void onPlaybackStateChanged(int state, int repeatMode, boolean shuffle, PlaybackParameters parameters);

        /** Position and duration in milliseconds, buffered as a percentage. */
        void updatePlaybackProgress(int progress, int duration, int buffered);

        void onTrackChanged(MediaInfo item);

        /** Track state -2 error, -1 load error, 0 wait, 1 queue, 2 preparing, 3 converting, 4 ready. */
        void onTrackStateChanged(MediaInfo info, int state, int progress);

        /** The player service closed: the screen lets go of it. */
        void onPlayerServiceClosed();
    }
}
