/*
 * Lazily builds one Extractor on the client from the last NetworkConfig given to init, and hands
 * that same instance to every caller for service 0.
 */
package com.bridevex.ringtones.network;

import com.bridevex.ringtones.extractor.Extractor;

import okhttp3.OkHttpClient;

/** Holds the extractors, one per service id (0 is the video site), and their HTTP client. */
public class NetworkHolder {
    private static NetworkConfig config;
    private static Extractor extractor;

    public static synchronized void init(NetworkConfig networkConfig) {
        config = networkConfig;
        // Dropping the extractor makes the next getExtractor build a new one on the new client.
        extractor = null;
    }

    public static synchronized Extractor getExtractor(int serviceId) {
        if (serviceId != 0) {
            throw new IllegalArgumentException("no extractor for service " + serviceId);
        }
        if (extractor == null) {
            // Without an init call, a default OkHttpClient is used.
            extractor = new Extractor(config != null ? config.client : new OkHttpClient());
        }
        return extractor;
    }
}
