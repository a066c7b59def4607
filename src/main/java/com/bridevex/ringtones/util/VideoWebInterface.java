package com.bridevex.ringtones.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridevex.ringtones.AppState;

/** A web view that plays a video's watch page. */
public interface VideoWebInterface {

    void loadVideo(String host, String videoId);

    /** Tells the page whether its video fills the screen. */
    void setVideoFullscreen(boolean fullscreen);

    /** The watch page of a video on the given host (scheme and host, as config.server.host). */
    static String videoUrl(String host, String videoId) {
        return AppState.serverUrl(host.replaceAll("/+$", "") + "/watch?v=" + videoId);
    }

    /** Keeps the page's own navigation inside the web view. */
    class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
