package com.bridevex.ringtones.http;

import okhttp3.OkHttpClient;

/** Keeps the HTTP client that the API services are given. */
public class ApiServiceProvider {
    private static OkHttpClient client;

    public static synchronized void init(OkHttpClient httpClient) {
        client = httpClient;
    }
}
