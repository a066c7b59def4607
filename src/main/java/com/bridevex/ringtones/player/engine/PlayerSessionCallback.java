/*
 * Adapts the AudioPlayer and its play queue to the PlayerControls calls made by the media-session
 * code. Navigation and play or pause go straight to the player, while index, size and item queries
 * read the play queue and return -1 or null when there is none.
 */
package com.bridevex.ringtones.player.engine;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.bridevex.ringtones.player.AudioPlayer;
import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.bridevex.ringtones.player.session.PlayerControls;

public class PlayerSessionCallback implements PlayerControls {

    private final AudioPlayer player;

    public PlayerSessionCallback(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void skipTo(int queuePosition) {
        // Nothing happens without a queue; otherwise the item at that position is selected on the
        // player.
        if (player.getPlayQueue() == null) return;
        player.selectQueueItem(player.getPlayQueue().getItem(queuePosition));
    }

    @Override
    public void skipToNext() {
        player.playNext();
    }

    @Override
    public void skipToPrevious() {
        player.playPrevious();
    }

    @Override
    public void onPause() {
        player.pause();
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public int getCurrentIndex() {
        // -1 stands for no queue, which keeps it apart from any real position.
        if (player.getPlayQueue() == null) {
            return -1;
        }
        return player.getPlayQueue().getIndex();
    }

    @Override
    public int getQueueSize() {
        if (player.getPlayQueue() == null) {
            return -1;
        }
        return player.getPlayQueue().size();
    }

    @Override
    public MediaDescriptionCompat getQueueItem(int queuePosition) {
        // Returns null when there is no queue or no item at the position.
        if( player.getPlayQueue() != null && player.getPlayQueue().getItem(queuePosition) != null){
            PlayQueueItem audioTrack = player.getPlayQueue().getItem(queuePosition);
            MediaDescriptionCompat.Builder descriptionBuilder = new MediaDescriptionCompat.Builder();

            // The media id is the queue position as text, so position 3 gets id 3.
            descriptionBuilder.setMediaId(String.valueOf(queuePosition));
            descriptionBuilder.setTitle(audioTrack.getTitle());
            descriptionBuilder.setSubtitle(audioTrack.getArtist());

            Bundle bundle = new Bundle();
            bundle.putString("android.media.metadata.TITLE", audioTrack.getTitle());
            bundle.putString("android.media.metadata.ARTIST", audioTrack.getArtist());
            // The DURATION key holds milliseconds, so the item's duration is scaled by 1000; for
            // example, 215 becomes 215000.
            bundle.putLong("android.media.metadata.DURATION", audioTrack.getDuration() * 1000L);
            // Track numbers start at one: position 0 is track 1.
            bundle.putLong("android.media.metadata.TRACK_NUMBER", (queuePosition + 1));
            bundle.putLong("android.media.metadata.NUM_TRACKS", player.getPlayQueue().size());
            descriptionBuilder.setExtras(bundle);

            Uri uri = Uri.parse(audioTrack.getThumbnailUrl());
            if (uri != null) {
                descriptionBuilder.setIconUri(uri);
            }

            return descriptionBuilder.build();
        }
        return null;
    }
}
