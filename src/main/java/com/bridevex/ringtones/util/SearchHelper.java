package com.bridevex.ringtones.util;

import android.graphics.Bitmap;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.api.ChannelService;
import com.bridevex.ringtones.api.response.SearchResponse;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.model.StreamType;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Search over the API host: the first page by query, later pages through the next-page address
 * the previous answer gave. Answers arrive on the main thread.
 */
public class SearchHelper {

    public static Single<Response> search(String query, int page, String lang, String nextPageUrl) {
        Single<Response> call = nextPageUrl != null
                ? ChannelService.api().searchPage(AppState.serverUrl(nextPageUrl))
                : ChannelService.api().search(query, page, lang);
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** One page of results; error is set when the search failed, message is a text row to show. */
    public static class Response extends SearchResponse {
        @SerializedName("error")
        public String error;

        @SerializedName("message")
        public String message;

        @SerializedName("next_page")
        public String nextPage;
    }

    /** A result row: a sound or video from the server, or a stored file (type FILE, data its path). */
    public static class MediaItem implements MediaSource {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("details")
        public String details;

        /** Seconds. */
        @SerializedName("duration")
        public long duration;

        @SerializedName("thumbnail_url")
        public String thumbnailUrl;

        public transient Bitmap thumbnail;

        @SerializedName("channel_title")
        public String channelTitle;

        @SerializedName("data")
        public String data;

        public transient long localId;

        @SerializedName("type")
        public StreamType type = StreamType.AUDIO_STREAM;

        @SerializedName("fallback_sound")
        public boolean fallbackSound;

        public MediaItem setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
