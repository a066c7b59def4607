/*
 * Turns WebViewLoader listener events into the single emission that the subscriber of a
 * WebViewDownloadObservable expects. Progress is forwarded as stage 3. On finish, the URL is added
 * as a stream to the shared MediaInfo. On error, stage -2 is reported and the unchanged MediaInfo
 * is still emitted. Both end paths post the loader's destroy, then call onNext and onComplete, so
 * the resolve loop moves on instead of failing.
 */
package com.bridevex.ringtones.errors;

import android.annotation.SuppressLint;
import android.util.Log;

import com.bridevex.ringtones.api.RingtoneApi;
import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.DirectStream;
import com.bridevex.ringtones.model.SizedStream;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.util.WebViewLoader;
import com.bridevex.ringtones.util.WebViewLoader.WebViewListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

/*package*/ class WebViewDownloadCallback implements WebViewListener {
    /**
     * The observable carries the context, config, stream type, MediaInfo and progress callback
     * this listener reads.
     */
    final WebViewDownloadObservable observable;
    final Subscriber subscriber;

    WebViewDownloadCallback(WebViewDownloadObservable observable, Subscriber subscriber) {
        this.observable = observable;
        this.subscriber = subscriber;
    }

    @Override
    public void onProgress(int progress, WebViewLoader worker) {
        Log.d("DownloadWebview", "PROGRESS => " + progress);
        observable.progressCallback.onProgress(3, progress);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onFinish(String url, WebViewLoader worker) {
        Log.d("DownloadWebview", "FINISH URL => " + url);
        observable.progressCallback.onProgress(4, 100);
        if (observable.streamType == StreamType.AUDIO_STREAM) {
            try {
                RingtoneApi.getSubmitService().submit(observable.context.getPackageName(), observable.config.type, observable.mediaInfo.getVideoId(), observable.mediaInfo.getName(), observable.mediaInfo.getArtist(), observable.mediaInfo.getTitle(), url, observable.mediaInfo.getDuration())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(()->{}, Throwable::printStackTrace);
            } catch (Exception e) {
                e.printStackTrace();
            }
            observable.mediaInfo.getAudioStreams().add(new SizedStream(
                    url,
                    AudioFormat.MP3,
                    250,
                    observable.config.type));
        } else {
            observable.mediaInfo.getVideoStreams().add(new DirectStream(
                    url,
                    AudioFormat.MPEG_4,
                    "800x600"));
        }
        worker.post(worker::destroy);
        // Exactly one item then completion, which is what Single.fromPublisher in
        // startWebViewDownload needs to emit a value.
        subscriber.onNext(observable.mediaInfo);
        subscriber.onComplete();
    }

    @Override
    public void onError(String error, WebViewLoader worker) {
        Log.d("DownloadWebview", "ERROR =>" + error);
        // The error still emits the MediaInfo rather than calling onError, so resolve counts this
        // as a plain attempt with no streams.
        observable.progressCallback.onProgress(-2, 0);
        worker.post(worker::destroy);
        subscriber.onNext(observable.mediaInfo);
        subscriber.onComplete();
    }
}
