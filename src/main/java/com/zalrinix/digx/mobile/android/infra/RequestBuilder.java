package com.zalrinix.digx.mobile.android.infra;

import okhttp3.Request;

/**
 * This is a Request.Builder Class for Http Post and Get Operation.
 */
public class RequestBuilder {

    /**
     * Private default constructor
     */
    private RequestBuilder() {
    }

    /**
     * Method to get a request builder. A new one is given each time, since a builder is mutable
     * and a shared one would carry settings over between requests and threads.
     *
     * @return a new Request.Builder instance.
     */
    public static Request.Builder getInstance() {
        return new Request.Builder();
    }

}
