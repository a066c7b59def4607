/*
 * Declares the suggestion request with its four query values client, hl, ds and q; the body is
 * returned raw for the caller to parse.
 */
package com.bridevex.ringtones.api.service;

import io.reactivex.Flowable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Search suggestions: a JSON array [query, [suggestion, ...]]. */
public interface SuggestService {
    @GET("complete/search")
    Flowable<ResponseBody> suggest(@Query("client") String client, @Query("hl") String language,
                                   @Query("ds") String dataSource, @Query("q") String query);
}
