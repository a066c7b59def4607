/*
 * Declares the API host's Retrofit interface and exposes three of its calls as static wrappers
 * over one lazily built client. On each call, api works out the base URL again through
 * AppState.serverUrl and builds a new client only when that URL has changed, so a change to the
 * server setting applies from the next request. Replies are parsed with Gson and returned as
 * unsubscribed RxJava 2 types, so the caller picks the threads.
 */
package com.bridevex.ringtones.api;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.api.response.RatingResponse;
import com.bridevex.ringtones.api.response.SearchResponse;
import com.bridevex.ringtones.errors.SourceResolver;
import com.bridevex.ringtones.util.SearchHelper;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The API host's list, search, rating and comment calls.
 */
public class ChannelService {

    /**
     * These paths have no leading slash, so they resolve under the base URL's path. Retrofit
     * rejects a base that does not end in "/".
     */
    public interface Api {
        @GET("lists/{id}")
        Single<SearchResponse> getChannelItems(@Path("id") String listId);

        @GET("search")
        Single<SearchHelper.Response> search(@Query("q") String query, @Query("page") int page,
                                             @Query("lang") String lang);

        @GET
        Single<SearchHelper.Response> searchPage(@Url String nextPageUrl);

        @GET("rating")
        Single<RatingResponse> getRatingConfig(@Query("lang") String lang);

        /**
         * The three fields go out as a form-encoded body; the Completable ends without any reply
         * body being read.
         */
        @FormUrlEncoded
        @POST("comment")
        Completable sendComment(@Field("lang") String lang, @Field("reason") int reason,
                                @Field("text") String text);
    }

    /**
     * Both fields are read and written only inside the synchronized api(), so the client and the
     * base it was built for stay paired.
     */
    private static Api api;
    private static String apiBase;

    /** The client for the API host, built again when the server setting points elsewhere. */
    public static synchronized Api api() {
        String base = AppState.serverUrl("https://api.example:8443/apiv2/com.bridevex.ringtones/");
        // For example, with no server setting each call yields the same default base, so the first
        // call builds the client and later calls reuse it. Setting the property to another host
        // changes the base, and a new client is built.
        if (api == null || !base.equals(apiBase)) {
            apiBase = base;
            api = new Retrofit.Builder()
                    .baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(SourceResolver.createHttpClient(false))
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public static Single<SearchResponse> getChannelItems(String listId) {
        return api().getChannelItems(listId);
    }

    public static Single<RatingResponse> getRatingConfig(String lang) {
        return api().getRatingConfig(lang);
    }

    public static Completable sendComment(String lang, int reason, String text) {
        return api().sendComment(lang, reason, text);
    }
}
