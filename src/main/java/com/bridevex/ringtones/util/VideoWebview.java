/*
 * A WebView that loads a video's watch page built by VideoWebInterface.videoUrl, with JavaScript,
 * DOM storage and playback without a gesture turned on. It keeps a fullscreen flag that
 * VideoLayoutHelper sets.
 */
package com.bridevex.ringtones.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The video web view: JavaScript and inline media playback on, fullscreen through VideoLayoutHelper. */
public class VideoWebview extends WebView implements VideoWebInterface {
    private boolean videoFullscreen;

    @SuppressLint("SetJavaScriptEnabled")
    public VideoWebview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Lets the page start playback without a tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void loadVideo(String host, String videoId) {
        loadUrl(VideoWebInterface.videoUrl(host, videoId));
    }

    @Override
    public void setVideoFullscreen(boolean fullscreen) {
        videoFullscreen = fullscreen;
    }

    public boolean isVideoFullscreen() {
        return videoFullscreen;
    }
}
