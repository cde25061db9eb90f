package com.zalrinix.digx.mobile.android.infra;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares. Callers that need other settings derive a client
 * from it with newBuilder, which keeps the shared connection pool and dispatcher.
 */
public class HttpClient {

    private static OkHttpClient instance;

    /**
     * Synchronized so two first callers cannot build two clients with separate pools.
     */
    public static synchronized OkHttpClient getInstance() {
        if (instance == null) {
            instance = new OkHttpClient();
        }
        return instance;
    }
}
