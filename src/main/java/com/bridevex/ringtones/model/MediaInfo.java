/*
 * Serializable media item holding metadata and lists of audio and video streams, plus a resolve
 * step that ensures a playable stream exists. resolve returns the item at once when it is a file
 * or already has streams of its kind. Otherwise it hands the item to SourceResolver. Progress goes
 * to a Player.ProgressCallback as a stage and a percent.
 */
package com.bridevex.ringtones.model;

import android.content.Context;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.errors.SourceResolver;
import com.bridevex.ringtones.player.core.Player;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo extends NamedItem {

    private StreamType type;
    private boolean fallbackSound = false;


    private boolean enabled = false;

    /**
     * Kept apart from the inherited name: both start from the constructor's title, but setTitle
     * changes only this field and NamedItem.setName only the name.
     */
    private String title = "";
    private String artist = "";

    private long position = 0;
    /**
     * Stays -1 until setDuration is called.
     */
    private long duration = -1;
    private String thumbnailUrl;
    private String localId;

    /**
     * The getters return these lists directly, so callers and resolve add to the same instances.
     */
    private List<DirectStream> videoStreams = new ArrayList<>();
    private List<SizedStream> audioStreams = new ArrayList<>();


    public MediaInfo(StreamType type, String id, String title) {
        super(title, id);
        this.type = type;
        this.title = title;
    }

    public String getVideoId() {
        return getId();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setType(StreamType type) {
        this.type = type;
    }

    public MediaInfo setFallbackSound(boolean fallbackSound) {
        this.fallbackSound = fallbackSound;
        return this;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    public StreamType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public List<DirectStream> getVideoStreams() {
        return videoStreams;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MediaInfo setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SizedStream> getAudioStreams() {
        return this.audioStreams;
    }

    public MediaInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }


    /**
     * Example: an AUDIO_STREAM item with no audio streams and fallbackSound set gets one MP3
     * SizedStream of quality 250 with a URL built from its id. It is returned without any progress
     * call, and a second resolve finds the list non-empty and reports (4, 100). Without
     * fallbackSound it reports (0, 0) and SourceResolver resolves audio. Every type except FILE
     * and AUDIO_STREAM takes the video branch, NONE and the live types included.
     */
    public Single<MediaInfo> resolve(Context ctx, Player.ProgressCallback callback
    ) {

        if (type == StreamType.FILE) {
            callback.onProgress(4, 100);
            return Single.just(this);
        }

        if (type == StreamType.AUDIO_STREAM) {
            if (getAudioStreams().size() > 0) {
                callback.onProgress(4, 100);
                return Single.just(this);
            } else {
                if (fallbackSound) {
                    getAudioStreams().add(
                            new SizedStream(AppState.serverUrl(String.format("https://media.example/apiv2/common/sounds/%s.mp3", getId())), AudioFormat.MP3, 250, null)
                    );
                    return Single.just(this);
                }
                callback.onProgress(0, 0);
                return SourceResolver.resolve(ctx, this, StreamType.AUDIO_STREAM, callback);
            }
        } else {
            if (getVideoStreams().size() > 0) {
                callback.onProgress(4, 100);
                return Single.just(this);
            }
            callback.onProgress(0, 0);
            return SourceResolver.resolve(ctx, this, StreamType.VIDEO_STREAM, callback);
        }
    }
}
