package com.bridevex.ringtones.api.service;

import com.bridevex.ringtones.api.response.ConfigResponse;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The API host's service: the app's configuration, which EntryActivity loads at start. */
public interface ConfigService {
    @GET("config")
    Single<ConfigResponse> getConfig(@Query("lang") String lang);
}
