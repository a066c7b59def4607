package com.bridevex.ringtones.api;

import android.util.Log;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.api.response.StatusResponse;
import com.bridevex.ringtones.api.service.AdService;
import com.bridevex.ringtones.api.service.ConfigService;
import com.bridevex.ringtones.api.service.StatusService;
import com.bridevex.ringtones.api.service.SuggestService;
import com.bridevex.ringtones.errors.SourceResolver;
import com.bridevex.ringtones.player.core.Player;

import g.c.a.a.a.g_2;

import java.util.ArrayList;

import n.l_2;

import org.json.JSONArray;
import org.json.JSONException;

public class RingtoneApi {

    private static l_2 apiClient = null;
    public static SuggestService searchService = RingtoneApi.buildSuggestClient().a(SuggestService.class);
    public static StatusService statusService = RingtoneApi.buildSuggestClient().a(StatusService.class);
    public static AdService adService = RingtoneApi.buildApiClient().a(AdService.class);
    private static ConfigService config = null;

    private static l_2 buildApiClient() {

        if (apiClient != null) {
            return apiClient;
        }
        l_2.b builder = new l_2.b();
        builder.a("https://api.example:8443/apiv2/com.bridevex.ringtones/");
        builder.a(n.o.a.a.a());
        builder.a(g_2.a());
        builder.a(SourceResolver.createHttpClient(false));

        apiClient = builder.a();
        return apiClient;
    }

    public static ConfigService getConfig() {
        if (config == null) {
            config = RingtoneApi.buildCdnClient().a(ConfigService.class);
        }
        return config;
    }

    private static l_2 cdnClient;

    private static l_2 buildCdnClient() {
        if (cdnClient != null) {
            return cdnClient;
        }
        l_2.b builder = new l_2.b();
        builder.a(AppState.getInstance().config.api2.saveUrl);
        builder.a(n.o.a.a.a());
        builder.a(g_2.a());
        builder.a(SourceResolver.createHttpClient(false));

        cdnClient = builder.a();
        return cdnClient;
    }

    private static l_2 suggestClient;

    private static l_2 buildSuggestClient() {
        if (suggestClient != null) {
            return suggestClient;
        }
        l_2.b builder = new l_2.b();
        builder.a("https://suggestqueries.google.com/");
        builder.a(n.o.a.a.a());
        builder.a(g_2.a());
        builder.a(SourceResolver.createHttpClient(false));

        suggestClient = builder.a();
        return suggestClient;
    }


    public static h.a.f_2<ArrayList<String>> searchSuggestions(String query, String l) {
        return searchService.suggest("firefox", l, "yt", query)
                .b(h.a.a0.a.b())
                .a(h.a.t.b.a.a())
                .c(body -> {
                    String res = body.f();
                    JSONArray arr = new JSONArray(res);
                    return parseStrings(arr.getJSONArray(1));
                });
    }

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

    public static h.a.f_2<StatusResponse> pollStatus(String url, Player.ProgressCallback callback) {
        return statusService.getStatus(url).a(response -> {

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
            if (!response.success) {
                return h.a.f_2.b(response);
            }



            switch (response.type) {
                case "download":
                case "error":
                    return h.a.f_2.b(response);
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
