package com.bridevex.ringtones.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The video web view for old systems (API 19 and below): plays the watch page, no fullscreen. */
public class LegacyWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public LegacyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadVideo(String host, String videoId) {
        loadUrl(VideoWebInterface.videoUrl(host, videoId));
    }
}
