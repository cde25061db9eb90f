package com.zalrinix.digx.mobile.android.infra;

import okhttp3.Request;

/**
 * This is a Request.Builder Class for Http Post and Get Operation. It follows the
 * singleton design pattern.
 */
public class RequestBuilder {

    // Holds the shared request builder
    private static Request.Builder requestBuilder;

    /**
     * Private default constructor
     */
    private RequestBuilder() {
    }

    /**
     * Method to get the shared request builder. A double lock is implemented to
     * ensure multiple instance are never created.
     *
     * @return the shared Request.Builder instance.
     */
    public static Request.Builder getInstance() {
        // The shared builder is mutable and its fields carry over between uses; callers must set
        // method and url each time, and concurrent callers can overwrite each other's settings.
        if (requestBuilder == null) {
            synchronized (RequestBuilder.class) {
                if (requestBuilder == null) {
                    requestBuilder = new Request.Builder();
                }
            }
        }
        return requestBuilder;
    }

}
