package com.bridevex.ringtones.network;

import okhttp3.OkHttpClient;

/** The HTTP client settings the extractors use. */
public class NetworkConfig {
    final OkHttpClient client;

    public NetworkConfig(OkHttpClient.Builder builder) {
        this.client = builder.build();
    }
}
