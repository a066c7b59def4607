package com.bridevex.ringtones.errors;

import android.content.Context;

import com.bridevex.ringtones.model.ExtractorConfig;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.core.Player.ProgressCallback;
import com.bridevex.ringtones.util.WebViewLoader;

import h.a.f_2;

import m.c.b;

/*package*/ class WebViewDownloadObservable extends f_2<MediaInfo> {
    final Context context;
    final ProgressCallback progressCallback;
    final StreamType streamType;
    final ExtractorConfig config;
    final MediaInfo mediaInfo;

    WebViewDownloadObservable(Context context, ProgressCallback progressCallback, StreamType streamType, ExtractorConfig config, MediaInfo mediaInfo) {
        this.context = context;
        this.progressCallback = progressCallback;
        this.streamType = streamType;
        this.config = config;
        this.mediaInfo = mediaInfo;
    }

    @Override
    protected void b(b<? super MediaInfo> observer) {
        WebViewLoader loader = new WebViewLoader(context);
        loader.setListener(new WebViewDownloadCallback(this, observer));
        progressCallback.onProgress(0, 0);
        try {
            loader.load(config, mediaInfo.getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
