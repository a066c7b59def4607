package com.bridevex.ringtones.api.service;

import com.bridevex.ringtones.api.response.StatusResponse;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The converter's status of a video's file, polled at the URL it hands out. */
public interface StatusService {
    @GET
    Flowable<StatusResponse> getStatus(@Url String url);
}
