/*
 * Builds Retrofit clients for three base URLs and exposes typed services plus two RxJava helpers.
 * One helper turns a search-suggestion reply into a list of strings. The other polls a status
 * endpoint until the job is done or has failed. Each client is built once and cached in a static
 * field: suggestService and statusService share the suggestion client, configService uses the API
 * client, and the submit service is created on its first request. Polling reports progress through
 * a Player.ProgressCallback as a stage from 0 to 4 and a percentage.
 */
package com.bridevex.ringtones.api;

import android.util.Log;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.api.response.StatusResponse;
import com.bridevex.ringtones.api.service.ConfigService;
import com.bridevex.ringtones.api.service.StatusService;
import com.bridevex.ringtones.api.service.SubmitService;
import com.bridevex.ringtones.api.service.SuggestService;
import com.bridevex.ringtones.errors.SourceResolver;
import com.bridevex.ringtones.player.core.Player;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class RingtoneApi {

    /**
     * This field is declared with an initializer above the service fields, so its null is assigned
     * before buildApiClient fills it during static initialization.
     */
    private static Retrofit apiClient = null;
    /**
     * Static initializers run in textual order at class load, so this builds and caches the
     * suggestion client. suggestClient has no initializer, so its later declaration doesn't reset
     * it, and the next line reuses the same instance.
     */
    public static SuggestService suggestService = RingtoneApi.buildSuggestClient().create(SuggestService.class);
    public static StatusService statusService = RingtoneApi.buildSuggestClient().create(StatusService.class);
    public static ConfigService configService = RingtoneApi.buildApiClient().create(ConfigService.class);
    private static SubmitService submitService = null;

    private static Retrofit buildApiClient() {

        if (apiClient != null) {
            return apiClient;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(AppState.serverUrl("https://api.example:8443/apiv2/com.bridevex.ringtones/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(SourceResolver.createHttpClient(false));

        apiClient = builder.build();
        return apiClient;
    }

    /**
     * The first call reads the save URL from AppState's current config, dereferencing config.api2,
     * and caches both the client and this service. Later config changes don't alter this service's
     * base URL.
     */
    public static SubmitService getSubmitService() {
        if (submitService == null) {
            submitService = RingtoneApi.buildCdnClient().create(SubmitService.class);
        }
        return submitService;
    }

    private static Retrofit cdnClient;

    private static Retrofit buildCdnClient() {
        if (cdnClient != null) {
            return cdnClient;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(AppState.serverUrl(AppState.getInstance().config.api2.saveUrl));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(SourceResolver.createHttpClient(false));

        cdnClient = builder.build();
        return cdnClient;
    }

    private static Retrofit suggestClient;

    private static Retrofit buildSuggestClient() {
        if (suggestClient != null) {
            return suggestClient;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(AppState.serverUrl("https://suggestqueries.google.com/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(SourceResolver.createHttpClient(false));

        suggestClient = builder.build();
        return suggestClient;
    }


    /**
     * Subscribes on the IO scheduler and delivers on the main thread. The map step parses the body
     * as a JSON array and takes element 1 as the suggestions, e.g. ["abc", ["abc song", "abc
     * kids"]] yields [abc song, abc kids]. A body with no array at index 1 makes getJSONArray
     * throw, which ends the Flowable with an error.
     */
    public static Flowable<ArrayList<String>> searchSuggestions(String query, String language) {
        return suggestService.suggest("firefox", language, "yt", query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(body -> {
                    String res = body.string();
                    JSONArray arr = new JSONArray(res);
                    return parseStrings(arr.getJSONArray(1));
                });
    }

    /**
     * Each element goes through toString, so strings pass unchanged and numbers or nested arrays
     * become their text. A null array yields an empty list.
     */
    private static ArrayList<String> parseStrings(JSONArray eventsJSONArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (eventsJSONArray != null) {

            for (int i = 0; i < eventsJSONArray.length(); i++) {
                String eventJSON = eventsJSONArray.get(i).toString();
                list.add(eventJSON);

            }
        }
        return list;
    }

    /**
     * Each response is first reported to the callback, then either emitted or followed by another
     * poll. Example: type queued, status downloading and timeout 2000 report (2, 60), sleep 2000
     * ms and poll response.url; a later download response reports (4, 100) and is emitted.
     * Switching on a null type throws NullPointerException, which flatMap turns into onError.
     */
    public static Flowable<StatusResponse> pollStatus(String url, Player.ProgressCallback callback) {
        return statusService.getStatus(url).flatMap(response -> {

            switch (response.type) {
                case "error":
                    callback.onProgress(0, 0);
                    break;
                case "download":
                    callback.onProgress(4, 100);
                    break;
                case "queued":
                    if (response.status == null) {
                        callback.onProgress(0, 0);
                        break;
                    }
                    switch (response.status) {
                        case "queued":
                            callback.onProgress(1, 0);
                            break;
                        case "processing":
                            callback.onProgress(1, 30);
                            break;
                        case "downloading":
                            callback.onProgress(2, 60);
                            break;
                        case "converting":
                            callback.onProgress(3, 80);
                            break;
                    }
                    break;
            }

            Log.d("XXXResponse", String.format("%s, type: %s, status: %s", url, response.type, response.status));
            // An unsuccessful response is emitted as-is whatever its type, so an unknown type only
            // throws when success is true.
            if (!response.success) {
                return Flowable.just(response);
            }



            switch (response.type) {
                case "download":
                case "error":
                    return Flowable.just(response);
                case "queued":
                    // still queued: wait the server-given delay, then poll the next URL
                    Thread.sleep(response.timeout);
                    return pollStatus(response.url, callback);
                default:
                    throw (new Exception("Unknown type!"));
            }
        });
    }
}
