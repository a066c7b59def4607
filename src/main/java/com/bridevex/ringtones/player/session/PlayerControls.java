/*
 * Queue navigation, play and pause, and queue queries that the media-session classes use to drive
 * playback.
 */
package com.bridevex.ringtones.player.session;

import android.support.v4.media.MediaDescriptionCompat;

public interface PlayerControls {

    void skipTo(int index);

    int getCurrentIndex();

    void skipToNext();

    int getQueueSize();

    void skipToPrevious();

    void onPause();

    void play();

    MediaDescriptionCompat getQueueItem(int queuePosition);
}
