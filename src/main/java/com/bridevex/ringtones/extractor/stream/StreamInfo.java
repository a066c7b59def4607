/*
 * Fetches a watch page over HTTP, cuts out the JSON inside its streams script element and fills
 * two lists with AudioStreamInfo and VideoStreamInfo entries. load must run before the getters,
 * which return empty lists until then. Failing to fetch, find or parse the streams surfaces as
 * ExtractionException, while lower-level I/O errors pass through as IOException.
 */
package com.bridevex.ringtones.extractor.stream;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.extractor.exceptions.ExtractionException;
import com.bridevex.ringtones.model.AudioFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video's audio and video streams, read from its watch page: the page carries them as JSON in
 * a script element with id "streams" ({"audio": [...], "video": [...]}).
 */
public class StreamInfo {
    /**
     * The opening tag is matched character for character, so other attribute order or spacing
     * yields "no streams".
     */
    private static final String START = "<script type=\"application/json\" id=\"streams\">";

    private final OkHttpClient client;
    private final String url;
    private final List<AudioStreamInfo> audioStreams = new ArrayList<>();
    private final List<VideoStreamInfo> videoStreams = new ArrayList<>();

    public StreamInfo(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void load() throws IOException, ExtractionException {
        String page;
        // The request goes to the address AppState.serverUrl makes from url; try-with-resources
        // closes the response on every path, including the throw.
        try (Response response = client.newCall(new Request.Builder().url(AppState.serverUrl(url)).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new ExtractionException("page answered " + response.code());
            }
            page = response.body().string();
        }
        int start = page.indexOf(START);
        // With no opening tag, start is -1 and end is forced to -1, so one check covers both a
        // missing opening tag and a missing closing tag.
        int end = start < 0 ? -1 : page.indexOf("</script>", start);
        if (end < 0) {
            throw new ExtractionException("no streams on the page");
        }
        try {
            JSONObject streams = new JSONObject(page.substring(start + START.length(), end));
            JSONArray audio = streams.optJSONArray("audio");
            // A missing "audio" key leaves the list empty. "format" and "url" are required,
            // bitrate falls back to 0, and codec and quality fall back to empty strings. An
            // unknown format id gives a null format.
            for (int i = 0; audio != null && i < audio.length(); i++) {
                JSONObject s = audio.getJSONObject(i);
                audioStreams.add(new AudioStreamInfo(AudioFormat.getFormatById(s.getInt("format")), s.getString("url"),
                        s.optInt("bitrate"), s.optString("codec"), s.optString("quality")));
            }
            JSONArray video = streams.optJSONArray("video");
            for (int i = 0; video != null && i < video.length(); i++) {
                JSONObject s = video.getJSONObject(i);
                videoStreams.add(new VideoStreamInfo(AudioFormat.getFormatById(s.getInt("format")), s.getString("url"),
                        s.optInt("bitrate"), s.optString("codec"), s.optString("quality"), s.optString("resolution")));
            }
        } catch (JSONException e) {
            // Entries read before the bad one stay in the lists.
            throw new ExtractionException("unreadable streams", e);
        }
    }

    public List<AudioStreamInfo> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStreamInfo> getVideoStreams() {
        return videoStreams;
    }
}
