package com.bridevex.ringtones.http;

import okhttp3.OkHttpClient;

/** Builds the app's shared HTTP client, from the given builder or a default one. */
public class NetworkClientFactory {
    private static OkHttpClient client;

    public static synchronized void init(OkHttpClient.Builder builder) {
        client = (builder != null ? builder : new OkHttpClient.Builder()).build();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            init(null);
        }
        return client;
    }
}
