/*
 * A Flowable that, on each subscription, creates a WebViewLoader, attaches a
 * WebViewDownloadCallback that holds this object and the subscriber, reports stage 0 and starts
 * loading the configured page for the video. The callback later emits the one MediaInfo and
 * completes.
 */
package com.bridevex.ringtones.errors;

import android.content.Context;

import com.bridevex.ringtones.model.ExtractorConfig;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.core.Player.ProgressCallback;
import com.bridevex.ringtones.util.WebViewLoader;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

/*package*/ class WebViewDownloadObservable extends Flowable<MediaInfo> {
    /**
     * Package-visible so that WebViewDownloadCallback can read them through its observable field.
     */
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
    protected void subscribeActual(Subscriber<? super MediaInfo> observer) {
        // A new loader for each subscription, so every resubscription from resolve's repeat builds
        // its own WebView.
        WebViewLoader loader = new WebViewLoader(context);
        loader.setListener(new WebViewDownloadCallback(this, observer));
        progressCallback.onProgress(0, 0);
        // A synchronous failure from load destroys the loader and reports the error; in resolve
        // this becomes the unchanged mediaInfo through onErrorReturn.
        try {
            loader.load(config, mediaInfo.getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
            loader.destroy();
            observer.onError(e);
        }
    }
}
