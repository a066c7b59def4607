package com.bridevex.ringtones.api.service;

import io.reactivex.Completable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Reports a file link that an extractor found, so the server can hand it out again. */
public interface SubmitService {
    @FormUrlEncoded
    @POST("submit")
    Completable submit(@Field("package") String packageName, @Field("extractor") String extractor,
                       @Field("videoId") String videoId, @Field("source") String sourceName,
                       @Field("artist") String artist, @Field("title") String title,
                       @Field("url") String url, @Field("duration") long duration);
}
