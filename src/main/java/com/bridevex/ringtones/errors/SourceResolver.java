/*
 * Resolves playable audio or video stream URLs for a MediaInfo by trying the configured extractors
 * in order until one of them adds a stream. resolve is the entry point; for each extractor type it
 * hands off to a WebView download (WebViewDownloadObservable), an in-process extractor
 * (extractWithRetry), RingtoneApi.pollStatus, or pollDownloadStatus. pollDownloadStatus chains
 * fetchServerConfig, fetchHashes and requestDownloadStatus over HTTP and polls until a final
 * state. Every path adds streams to the same MediaInfo it was given. Every path reports through
 * ProgressCallback.onProgress(stage, percent): stages 0 to 3 while working, 4 when done, and -1 or
 * -2 on failure.
 */
package com.bridevex.ringtones.errors;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.api.RingtoneApi;
import com.bridevex.ringtones.api.response.Params;
import com.bridevex.ringtones.api.response.StatusResponse;
import com.bridevex.ringtones.network.NetworkHolder;
import com.bridevex.ringtones.extractor.exceptions.ExtractionException;
import com.bridevex.ringtones.extractor.stream.AudioStreamInfo;
import com.bridevex.ringtones.extractor.stream.StreamInfo;
import com.bridevex.ringtones.extractor.stream.VideoStreamInfo;
import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.DirectStream;
import com.bridevex.ringtones.model.ExtractorConfig;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.SizedStream;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.core.Player.ProgressCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Holds only static members, so callers never create an instance; the one piece of cross-call
 * state is AppState.cachedParams, set by fetchServerConfig.
 */
public class SourceResolver {
    /**
     * Read once when the class loads, so a locale change made while the process runs is not seen;
     * fetchServerConfig sends its English display name.
     */
    private static Locale systemLocale = Resources.getSystem().getConfiguration().locale;
    /**
     * Builds a new client on every call, so no connection pool is shared between requests; the
     * list also contains CLEARTEXT, so plain http URLs are accepted alongside the restricted TLS
     * spec.
     */
    public static OkHttpClient createHttpClient(boolean logRedirects) {
        ConnectionSpec newCipherConnectionSpec = (new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS))
                .supportsTlsExtensions(true)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(newCipherConnectionSpec, ConnectionSpec.CLEARTEXT));
        // Network interceptors run once for each hop, including followed redirects, so with
        // logRedirects every URL in a redirect chain is logged; extractWithRetry uses this mode
        // when probing stream URLs.
        if (logRedirects) {
            builder.addNetworkInterceptor(chain -> {
                logWarning("redirect: "+chain.request().url().toString());
                return chain.proceed(chain.request());
            });
        } else {
            // The other mode logs whole request and response bodies at the application level; the
            // config and status calls use it.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        return builder.build();
    }
    /**
     * Tag used for resolver progress messages, kept separate from the XXXResponse tag of the three
     * helpers below.
     */
    static void logAudioSource(String msg) {
        Log.d("AUDIO_SOURCE_MANAGER", msg);
    }
    public static void logInfo(String msg) {
        Log.d("XXXResponse", msg);
    }
    public static void logError(String msg) {
        Log.e("XXXResponse", msg);
    }
    public static void logWarning(String msg) {
        Log.w("XXXResponse", msg);
    }
    /**
     * Runs the extractor loop: resolverCountDown is the index of the next extractor and
     * resolverComplete stops the repeat. Example with three audio extractors: pass one uses index
     * 0 and adds nothing, so the counter becomes 1 and the flag stays false; pass two uses index 1
     * and adds a stream, so the flag is set and lastOrError emits info.
     */
    public static Single<MediaInfo> resolve(final Context context, final MediaInfo info, final StreamType streamType, final ProgressCallback progressCallback) {
        final AtomicInteger resolverCountDown = new AtomicInteger(0);
        final AtomicBoolean resolverComplete = new AtomicBoolean(false);
        // Tries the configured extractors one after another until one yields streams or none is left.
        return Single.just(info).flatMap(mediaInfo -> {
            // The list is looked up again from AppState on every pass, and an index at or past its
            // size gives null.
            ExtractorConfig extractorConfig;
            if (streamType == StreamType.AUDIO_STREAM) {
                extractorConfig = resolverCountDown.get() <
                        AppState.getInstance().config.extractors.audioExtractors.size() ?
                        AppState.getInstance().config.extractors.audioExtractors.get(resolverCountDown.get()) : null;
            } else {
                extractorConfig = resolverCountDown.get() < AppState.getInstance().config.extractors.videoExtractors.size() ?
                        AppState.getInstance().config.extractors.videoExtractors.get(resolverCountDown.get()) : null;
            }
            // With an empty extractor list the first pass lands in the else branch; the map below
            // then sets the counter to 1, which is at least 0, so the loop ends with info
            // unchanged.
            if (extractorConfig != null) {
                logAudioSource(String.format("Trying %s now!", extractorConfig.type));
                // Any type other than the three named cases goes to the WebView path; putting
                // default first does not change which case matches.
                switch (extractorConfig.type) {
                    default: {
                        // Each branch turns its own errors into the unchanged mediaInfo, so one
                        // failing extractor falls through to the counter step and the next
                        // extractor is tried instead of ending the loop.
                        return startWebViewDownload(extractorConfig, context, mediaInfo, streamType, progressCallback)
                                .onErrorReturn(e -> mediaInfo);
                    }
                    case "internal": {
                        return extractWithRetry(context, mediaInfo, streamType, progressCallback, 0).onErrorReturn(e -> mediaInfo);
                    }
                    case "api": {
                        // The third argument passes true when checkMimeType is false; lastOrError
                        // keeps only the final status emitted by the poll.
                        return RingtoneApi.pollStatus(AppState.buildStatusUrl(streamType, mediaInfo.getVideoId(), extractorConfig.checkMimeType == false), progressCallback).lastOrError()
                                .onErrorReturn(e -> new StatusResponse())
                                .flatMap(statusResponse -> {
                                    // Only a successful response of type "download" adds a stream,
                                    // with fixed format, bitrate 250 and size "800x600"; a null
                                    // type throws, and the onErrorReturn below turns that into the
                                    // unchanged mediaInfo.
                                    if (statusResponse.success && statusResponse.type.equals("download")) {
                                        if (streamType == StreamType.AUDIO_STREAM) {
                                            mediaInfo.getAudioStreams().add(new SizedStream(statusResponse.url, AudioFormat.MP3, 250, "api"));
                                        } else {
                                            mediaInfo.getVideoStreams().add(new DirectStream(statusResponse.url, AudioFormat.MPEG_4, "800x600"));
                                        }
                                        // Stage 4 at 100 tells the caller the source is ready.
                                        progressCallback.onProgress(4, 100);
                                    }
                                    return Single.just(mediaInfo);
                                })
                                .onErrorReturn(e -> mediaInfo);
                    }
                    case "record": {
                        return pollDownloadStatus(context, mediaInfo, streamType, progressCallback)
                                .onErrorReturn(e -> mediaInfo);
                    }
                }
            } else {
                return Single.just(mediaInfo);
            }
        }).map(resolvedInfo -> {
                    // Counts every attempt, whether it found streams or not. Both checks below can
                    // set the flag: running out of extractors, or any stream present. info and
                    // resolvedInfo are the same object on every branch above, because each returns
                    // the mediaInfo it was given.
                    resolverCountDown.set(resolverCountDown.get() + 1);
                    if (streamType == StreamType.AUDIO_STREAM) {
                        if (resolverCountDown.get() >= AppState.getInstance().config.extractors.audioExtractors.size()) {
                            resolverComplete.set(true);
                            logAudioSource(String.format("end of extractors."));
                        }
                    } else if (resolverCountDown.get() >= AppState.getInstance().config.extractors.videoExtractors.size()) {
                        resolverComplete.set(true);
                        logAudioSource(String.format("end of extractors."));
                    }
                    if (streamType == StreamType.AUDIO_STREAM) {
                        // Streams that were already in info before resolve was called also end the
                        // loop after the first attempt.
                        if (info.getAudioStreams().size() > 0) {
                            resolverComplete.set(true);
                            logAudioSource(String.format("success!"));
                        }
                    } else if (info.getVideoStreams().size() > 0) {
                        resolverComplete.set(true);
                        logAudioSource(String.format("success!"));
                    }
                    return resolvedInfo;
                })
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    logAudioSource(String.format("error happened => %s", e.getMessage()));
                    resolverComplete.set(true);
                    progressCallback.onProgress(-1, 0);
                    return info;
                })
                .repeatUntil(resolverComplete::get)
                .lastOrError();
    }

    /**
     * Content type for the JSON POST bodies sent by fetchServerConfig and fetchHashes.
     */
    private static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns cached params once a fetch has succeeded; any failure returns a Params that never
     * had setFlag(true), which fetchHashes treats as not successful, and nothing is cached.
     */
    private static Single<Params> fetchServerConfig() {
        if (AppState.getInstance().cachedParams != null) {
            return Single.just(AppState.getInstance().cachedParams);
        }
        // Wrapping the blocking call in flatMap delays it until subscription, so
        // subscribeOn(Schedulers.io()) moves the network work off the caller's thread.
        return Single.just(1)
                .flatMap(integer -> {
                    OkHttpClient httpClient = SourceResolver.createHttpClient(false);

                    JSONObject requestData = new JSONObject();
                    // The body carries the system locale's display name in English plus four app
                    // fields from the config.
                    requestData.put("display_name", systemLocale.getDisplayName(new Locale("en")));
                    requestData.put("passme", AppState.getInstance().config.appInfo.passKey);
                    requestData.put("package", AppState.getInstance().config.appInfo.packageName);
                    requestData.put("versionName", AppState.getInstance().config.appInfo.versionName);
                    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestData.toString());

                    Request.Builder builder = new Request.Builder();
                    builder.url(AppState.serverUrl(AppState.getInstance().config.appInfo.apiUrl));
                    builder.post(body);
                    Request request = builder.build();
                    try {
                        // execute blocks until the response arrives; a missing key makes getString
                        // throw JSONException, which the catch turns into an unflagged Params.
                        Response response = httpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String message = response.body().string();
                            JSONObject jsonObject = new JSONObject(message);
                            Params params = new Params();
                            params.setFlag(true);
                            params.put("downUrl", jsonObject.getString("downUrl"));
                            params.put("zamankontrol", jsonObject.getString("zamankontrol"));
                            params.put("arabulpasskoy", jsonObject.getString("arabulpasskoy"));
                            params.put("birpassbk1", jsonObject.getString("birpassbk1"));
                            params.put("fbiprepass2", jsonObject.getString("fbiprepass2"));
                            // Only a fully parsed response is stored, so later calls skip the
                            // network request entirely.
                            AppState.getInstance().cachedParams = params;
                            return Single.just(params);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return Single.just(new Params());
                    }
                    // Reached when the response has no body.
                    return Single.just(new Params());
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    return new Params();
                });
    }

    /**
     * Second step of the chain: it posts two values taken from the config to the config's
     * "downUrl" and returns the six site and hash strings; an unflagged input skips the request.
     */
    private static Single<Params> fetchHashes(Params params) {
        return Single.just(1)
                .flatMap(integer -> {
                    if (!params.flag) {
                        logError("TubResponse is not success");
                        return Single.just(new Params());
                    }

                    OkHttpClient httpClient = SourceResolver.createHttpClient(false);
                    JSONObject requestData = new JSONObject();
                    requestData.put("PackageSHA2048key", "YOUR_APP_ID");
                    requestData.put("Primerdifpass1", params.getString("birpassbk1"));
                    requestData.put("Secpass2key",params.getString("fbiprepass2"));
                    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestData.toString());

                    Request.Builder builder = new Request.Builder();
                    builder.url(AppState.serverUrl(params.getString("downUrl")));
                    builder.post(body);
                    Request request = builder.build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String message = response.body().string();
                            // This tag differs in case from the one used by the log helpers, so
                            // filtering by one does not show the other.
                            Log.d("XXXRESPONSE", message);
                            JSONObject jsonObject = new JSONObject(message);
                            Params ps = new Params();
                            // The flag is set before the getString calls; if any of them throws,
                            // this Params is dropped and an unflagged one is returned from the
                            // catch.
                            ps.setFlag(true);
                            ps.put("hash", jsonObject.getString("hash"));
                            ps.put("hash_yedek", jsonObject.getString("hash_yedek"));
                            ps.put("site", jsonObject.getString("site"));
                            ps.put("site_yedek", jsonObject.getString("site_yedek"));
                            ps.put("site_mp4", jsonObject.getString("site_mp4"));
                            ps.put("site_mp4_yedek", jsonObject.getString("site_mp4_yedek"));
                            return Single.just(ps);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return Single.just(new Params());
                    }
                    return Single.just(new Params());
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    return new Params();
                });
    }

    /**
     * Third step: one GET to the conversion site for the video. Audio uses "site" with no suffix,
     * video uses "site_mp4" plus "&type=mp4", and useBackupHash chooses "hash_yedek" over "hash".
     */
    private static Single<Params> requestDownloadStatus(String videoId, StreamType streamType, boolean useBackupHash) {
        return fetchServerConfig()
                .flatMap(SourceResolver::fetchHashes)
                .flatMap(params -> {
                    if (!params.flag) {
                        logError("DownResponse is not success");
                        return Single.just(new Params());
                    }
                    OkHttpClient httpClient = SourceResolver.createHttpClient(false);
                    String site;
                    String hash;
                    String hashSuffix;
                    if (streamType == StreamType.AUDIO_STREAM) {
                        hashSuffix = "";
                        site = params.getString("site");
                    } else {
                        hashSuffix = "&type=mp4";
                        site = params.getString("site_mp4");
                    }
                    if (useBackupHash) {
                        hash = params.getString("hash_yedek");
                    } else {
                        hash = params.getString("hash");
                    }
                    String url = String.format(site+ "fetch?v=%s&%s%s",
                            URLEncoder.encode("https://www.youtube.com/watch?v=" + videoId, "UTF-8"),
                            hash, hashSuffix);

                    logError("URL IS=>"+url);

                    Request.Builder builder = new Request.Builder();
                    builder.url(AppState.serverUrl(url));
                    builder.get();
                    Request request = builder.build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String message = response.body().string();
                            Log.d("XXXRESPONSE", message);
                            JSONObject jsonObject = new JSONObject(message);
                            Params ps = new Params();
                            // Missing fields get defaults ("" for strings, 0 for numbers, and
                            // ready stored as 1 or 0), so pollDownloadStatus can compare them
                            // without further checks.
                            ps.put("status", jsonObject.has("status") ? jsonObject.getString("status") : "");
                            ps.put("step_id", jsonObject.has("step_id") ? jsonObject.getString("step_id") : "");
                            ps.put("url", jsonObject.has("url") ? jsonObject.getString("url") : "");
                            ps.put("video_url", jsonObject.has("video_url") ? jsonObject.getString("video_url") : "");
                            ps.put("step_progress", jsonObject.has("step_progress") ? jsonObject.getInt("step_progress") : 0);
                            ps.put("progress", jsonObject.has("progress") ? jsonObject.getInt("progress") : 0);
                            ps.put("ready", jsonObject.has("ready") && jsonObject.getBoolean("ready") ? 1 : 0);
                            ps.put("message", jsonObject.has("message") ? jsonObject.getString("message") : "");
                            ps.put("timeout", jsonObject.has("timeout") ? jsonObject.getInt("timeout") : 0);
                            logError(
                                    "status=>"+ps.getString("status")
                                    +" | step=>"+ps.getString("step_id")
                                    +" | progress=>"+ps.getInt("progress")
                                    +" | step_progress=>"+ps.getInt("step_progress"));
                            // A "disabled" message on the primary hash retries once with the
                            // backup hash. The retry runs the whole chain again, reusing the
                            // cached config but fetching hashes anew; because useBackupHash is
                            // then true, it cannot recurse further.
                            if (!useBackupHash && ps.getString("message").contains("disabled")) {
                                return requestDownloadStatus(videoId, streamType, true);
                            } else {
                                return Single.just(ps);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return Single.just(new Params());
                    }
                    // Reached when the response has no body; the empty Params gives
                    // pollDownloadStatus no status to match.
                    return Single.just(new Params());
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Android WebView must be created and used on the main thread, so subscription happens there;
     * results then continue on the io scheduler. fromPublisher takes the single MediaInfo that the
     * callback emits before completing.
     */
    private static Single<MediaInfo> startWebViewDownload(ExtractorConfig config, Context context, MediaInfo mediaInfo, StreamType streamType, ProgressCallback progressCallback) {
        return Single.fromPublisher(new WebViewDownloadObservable(context, progressCallback, streamType, config, mediaInfo))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }

    /**
     * Polls the conversion service until a final state. Each pass calls requestDownloadStatus
     * again; waiting states sleep and return without setting the local flag, so repeatUntil polls
     * again. Example: status "queued", step "in_queue", timeout 5 sleeps 5000 ms, reports stage 1
     * and polls again.
     */
    public static Single<MediaInfo> pollDownloadStatus(Context context, MediaInfo mediaInfo, StreamType streamType, ProgressCallback progressCallback) {
        AtomicBoolean resolverComplete = new AtomicBoolean(false);
        return requestDownloadStatus(mediaInfo.getVideoId(), streamType, false)
                .flatMap(params -> {
                    // A null status ends polling with stage -1.
                    if (params.getString("status") != null) {
                        if (params.getString("status").equalsIgnoreCase("ok")) {
                            if (params.getString("step_id").equalsIgnoreCase("done") || params.getInt("ready") > 0) {
                                logError("success url:" + params.getString("url"));
                                logError("success video_url:" + params.getString("video_url"));
                                resolverComplete.set(true);
                                progressCallback.onProgress(4, params.getInt("progress"));
                                if (streamType == StreamType.AUDIO_STREAM) {
                                    mediaInfo.getAudioStreams().add(new SizedStream(
                                            String.format("https:%s", params.getString("url")),
                                            AudioFormat.MP3,
                                            250,
                                            "record"));
                                } else {
                                    mediaInfo.getVideoStreams().add(new DirectStream(
                                            String.format("https:%s", params.getString("video_url")),
                                            AudioFormat.MPEG_4,
                                            "800x600"));
                                }
                                return Single.just(mediaInfo);
                            } else if (params.getString("step_id").equalsIgnoreCase("converting") || params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                logWarning("converting, step_progress:"+params.getInt("step_progress")+", will wait "+params.getInt("timeout")+" sec");
                                // The sleep blocks the io thread that requestDownloadStatus
                                // subscribed on; a timeout of 0 polls again right away.
                                Thread.sleep(params.getInt("timeout") * 1000);
                                progressCallback.onProgress(3, params.getInt("step_progress"));
                                return Single.just(mediaInfo);
                            } else {
                                logError("step_id is undefined, will finish progress [" + params.getString("step_id") + "]");
                                resolverComplete.set(true);
                                progressCallback.onProgress(-1, params.getInt("progress"));
                                return Single.just(mediaInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("timeout") || params.getString("status").equalsIgnoreCase("queued") || params.getString("status").equalsIgnoreCase("downloading")) {
                            if (params.getString("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                logWarning("waiting for worker, will wait "+params.getInt("timeout")+" sec");
                                Thread.sleep(params.getInt("timeout") * 1000);
                                progressCallback.onProgress(1, params.getInt("step_progress"));
                                return Single.just(mediaInfo);
                            } else if (params.getString("step_id").equalsIgnoreCase("in_queue") || params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                logWarning("waiting in queue, will wait "+params.getInt("timeout")+" sec");
                                Thread.sleep(params.getInt("timeout") * 1000);
                                progressCallback.onProgress(1, params.getInt("step_progress"));
                                return Single.just(mediaInfo);
                            } else {
                                logWarning("waiting in queue, will wait "+params.getInt("timeout")+" sec");
                                Thread.sleep(params.getInt("timeout") * 1000);
                                progressCallback.onProgress(1, params.getInt("step_progress"));
                                return Single.just(mediaInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("error")) {
                            // Both error cases set the flag and report stage -1; the "60 minutes"
                            // check changes only the log line.
                            if (params.getString("message").contains("60 minutes")) {
                                logError("status is error, will finish progress [" + params.getString("status") + "]");
                                resolverComplete.set(true);
                                progressCallback.onProgress(-1, params.getInt("progress"));
                                return Single.just(mediaInfo);
                            } else {
                                logError("status is error, will try alternative [" + params.getString("status") + "]");
                                resolverComplete.set(true);
                                progressCallback.onProgress(-1, params.getInt("progress"));
                                return Single.just(mediaInfo);
                            }
                        } else {
                            // Any other status, including the empty default, ends polling with
                            // stage -1.
                            logError("status is undefined, will finish progress [" + params.getString("status") + "]");
                            resolverComplete.set(true);
                            progressCallback.onProgress(-1, params.getInt("progress"));
                            return Single.just(mediaInfo);
                        }
                    } else {
                        logError("status is null, will finish progress");
                        resolverComplete.set(true);
                        progressCallback.onProgress(-1, params.getInt("progress"));
                        return Single.just(mediaInfo);
                    }
                })
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    resolverComplete.set(true);
                    progressCallback.onProgress(-1, 0);
                    return mediaInfo;
                })
                // polls again until a final state was reached
                .repeatUntil(resolverComplete::get)
                .lastOrError();
    }


    /**
     * Extracts streams in process. Each M4A audio URL is probed with a request; a null body or a
     * content length of 0 or less (OkHttp gives -1 when the length is unknown) starts the whole
     * extraction again. After retry 3, info is returned unchanged, so there are at most four
     * attempts. Streams added in an earlier attempt stay in info.
     */
    private static Single<MediaInfo> extractWithRetry(final Context context, final MediaInfo info, final StreamType streamType, final ProgressCallback progressCallback, int retry) {
        return Single.fromCallable(() -> {
            try {
                // The stage-2 percentages are random values, 32 to 51 after extract and 64 to 93
                // after load, not measured progress.
                progressCallback.onProgress(2, 0);

                StreamInfo streamInfo = NetworkHolder.getExtractor(0)
                        .extract("https://www.youtube.com/watch?v=" + info.getVideoId());
                progressCallback.onProgress(2, (int)(Math.random()*20+32));
                streamInfo.load();
                progressCallback.onProgress(2, (int)(Math.random()*30+64));

                for (int i = 0; i < streamInfo.getAudioStreams().size(); i++) {
                    AudioStreamInfo audioStream = streamInfo.getAudioStreams().get(i);
                    if (audioStream.getFormat() == AudioFormat.M4A) {
                        String url = audioStream.getUrl();
                        Request.Builder builder = new Request.Builder();
                        builder.url(AppState.serverUrl(url));
                        Request request = builder.build();
                        // A client built with redirect logging, so every hop of the stream URL
                        // appears in the log.
                        OkHttpClient client = createHttpClient(true);
                        ResponseBody body = client.newCall(request).execute().body();
                        if (body == null) {
                            Log.d("AUDIO_SOURCE_MANAGER", "body is null retry="+retry);
                            if (retry >= 3) {
                                return info;
                            } else {
                                // The retry runs inline through blockingGet on the current thread,
                                // and its result becomes this call's result.
                                return extractWithRetry(context, info, streamType, progressCallback, retry + 1).blockingGet();
                            }
                        }
                        long contentLength = body.contentLength();
                        // Closing right after reading the length releases the connection without
                        // downloading the audio.
                        body.close();
                        if (contentLength <= 0) {
                            Log.d("AUDIO_SOURCE_MANAGER", "content length is 0 retry="+retry);
                            if (retry >= 3) {
                                return info;
                            } else {
                                return extractWithRetry(context, info, streamType, progressCallback, retry + 1).blockingGet();
                            }
                        } else {
                            Log.d("AUDIO_SOURCE_MANAGER", "got url content length is "+contentLength+", retry="+retry);
                            info.getAudioStreams().add(new SizedStream(
                                    audioStream.getUrl(),
                                    AudioFormat.getFormatById(audioStream.getFormat().id),
                                    audioStream.getBitrate(),
                                    "api"));
                        }
                    }
                    Log.d("AUDIO_SOURCE_MANAGER", "audio: id="+audioStream.getFormat().id + " " +
                            "q:" + audioStream.getQualityLabel() + " - " +
                            "c:" + audioStream.getCodec() + " - " +
                            "b:" + audioStream.getBitrateLabel() + " - " +
                            "u:" + audioStream.getUrl());
                }

                for (int i = 0; i < streamInfo.getVideoStreams().size(); i++) {
                    VideoStreamInfo videoStream = streamInfo.getVideoStreams().get(i);
                    // Video streams are added without probing, and only those in MPEG_4 format.
                    if (videoStream.getFormat() == AudioFormat.MPEG_4) {
                        info.getVideoStreams().add(new DirectStream(
                                videoStream.getUrl(),
                                AudioFormat.getFormatById(videoStream.getFormat().id),
                                videoStream.getResolution()));
                    }

                    Log.d("AUDIO_SOURCE_MANAGER", "video: id="+videoStream.getFormat().id + " " +
                            "q:" + videoStream.getQualityLabel() + " - " +
                            "c:" + videoStream.getCodec() + " - " +
                            "b:" + videoStream.getBitrateLabel() + " - " +
                            "u:" + videoStream.getUrl());
                }
                // Reached only when no exception and no early return happened, so a failed or
                // retried attempt never marks info enabled.
                info.setEnabled(true);
                progressCallback.onProgress(4, 100);

            } catch (ExtractionException e) {
                progressCallback.onProgress(-2, 0);
                e.printStackTrace();
            } catch (IOException e){
                progressCallback.onProgress(-2, 0);
                e.printStackTrace();
            } catch (Exception e){
                progressCallback.onProgress(-2, 0);
            }

            return info;
        });
    }

    // The bodies of resolve's and pollDownloadStatus's error and count lambdas, under the names the
    // *OnError functions call them by.
    static MediaInfo access$28700(AtomicBoolean resolverComplete, ProgressCallback progressCallback, MediaInfo mediaInfo, Throwable e) {
        // Ends a poll: marks it finished and reports stage -1 at 0, then hands back the unchanged
        // info.
        e.printStackTrace();
        resolverComplete.set(true);
        progressCallback.onProgress(-1, 0);
        return mediaInfo;
    }

    /**
     * Logs the error message, then ends the loop through access$28700.
     */
    static MediaInfo access$28800(AtomicBoolean resolverComplete, ProgressCallback progressCallback, MediaInfo info, Throwable e) {
        logAudioSource(String.format("error happened => %s", e.getMessage()));
        return access$28700(resolverComplete, progressCallback, info, e);
    }

    /**
     * Same count step as the map in resolve, but it increments atomically and reads the list once.
     * Example: two video extractors, counter 1 becomes 2, and 2 >= 2 sets the flag.
     */
    static MediaInfo access$28900(AtomicInteger resolverCountDown, StreamType streamType, AtomicBoolean resolverComplete, MediaInfo info, MediaInfo resolvedInfo) {
        resolverCountDown.incrementAndGet();
        int extractors = (streamType == StreamType.AUDIO_STREAM ? AppState.getInstance().config.extractors.audioExtractors
                : AppState.getInstance().config.extractors.videoExtractors).size();
        if (resolverCountDown.get() >= extractors) {
            resolverComplete.set(true);
            logAudioSource("end of extractors.");
        }
        if ((streamType == StreamType.AUDIO_STREAM ? info.getAudioStreams() : info.getVideoStreams()).size() > 0) {
            resolverComplete.set(true);
            logAudioSource("success!");
        }
        return resolvedInfo;
    }

    /**
     * Like the three below, it ignores the throwable and returns the MediaInfo it was given,
     * matching the per-branch fallbacks in resolve.
     */
    static MediaInfo access$29000(MediaInfo mediaInfo, Throwable e) {
        return mediaInfo;
    }

    static MediaInfo access$29100(MediaInfo mediaInfo, Throwable e) {
        return mediaInfo;
    }

    static MediaInfo access$29200(MediaInfo mediaInfo, Throwable e) {
        return mediaInfo;
    }

    /**
     * The throwable is dropped without logging, so the only visible effect is that the loop moves
     * on.
     */
    static MediaInfo access$29300(MediaInfo mediaInfo, Throwable e) {
        return mediaInfo;
    }
}
