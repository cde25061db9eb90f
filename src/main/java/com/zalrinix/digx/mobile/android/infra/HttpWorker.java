/*
 * Sends JSON GET, POST and PUT requests through OkHttp, registering itself as the OkHttp callback
 * and relaying each outcome to the callback handed to its constructor. The two-argument
 * constructor derives the client from the shared HttpClient with a connect timeout read from
 * resources; the three-argument one also pins certificates from a string-array resource for the
 * server host and, when the server type is OAM, for the OAM host. Each request method checks
 * connectivity first and, when offline, only shows an error dialog without calling the callback.
 * The OAM variants send two requests, one to the regular URL and one to OAMPath.
 */
package com.zalrinix.digx.mobile.android.infra;

import android.content.Context;
import android.util.Log;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.constants.ErrorCodes;
import com.zalrinix.digx.mobile.android.infra.exceptions.Exception;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.android.util.OLog;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <P>
 * This is a Worker Class for Http Post, Get and Put Operation.
 * </P>
 */
public class HttpWorker implements Callback {

    public static final String HTTPS = "https://";
    private static final String COLON = ":";
    private static final String DOUBLE_SLASH = "//";
    private String TAG = "HttpWorker";
    private Context rootContext;
    /**
     * Receives every result after onFailure or onResponse has handled it, on OkHttp's worker
     * threads rather than the thread that made the request.
     */
    private Callback callback;
    private OkHttpClient httpClient;

    /**
     * public constructor to initialise the class.
     */
    public HttpWorker(Context rootContext,
                      Callback callback) {
        // newBuilder gives a separate client that shares the shared instance's connection pool and
        // dispatcher, so the timeout set here applies only to this worker.
        this.httpClient = HttpClient.getInstance();
        try {
            httpClient = httpClient.newBuilder()
                    .connectTimeout(Long.parseLong(ResourceMapper.getConnectionTimeout(rootContext)),
                            TimeUnit.MILLISECONDS).build();
        } catch (NumberFormatException e){
            // A timeout resource that is not a whole number leaves the shared client unchanged,
            // keeping whatever connect timeout it already has.
            OLog.d(TAG, e);
        }
        this.rootContext = rootContext;
        this.callback = callback;
    }

    /**
     * public constructor to initialise the class.
     */
    public HttpWorker(Context rootContext,
                      Callback callback,
                      OkHttpClient httpClient) {
        this.rootContext = rootContext;
        // Built before any client is set so that a failed pinner leaves the worker unable to send;
        // it reads rootContext, which is why that field is assigned first.
        CertificatePinner certificatePinner = getCertificatePinner();
        // With no pinner (a malformed pin, already reported), httpClient and callback stay null;
        // setHttpClientCall then sends nothing rather than an unpinned request.
        if (certificatePinner != null) {
            try {
                httpClient = httpClient.newBuilder()
                        .certificatePinner(certificatePinner)
                        .connectTimeout(Long.parseLong(ResourceMapper.getConnectionTimeout(rootContext)),
                                TimeUnit.MILLISECONDS).build();
            } catch (NumberFormatException e) {
                OLog.d(TAG, e);
                // Pinning still applies when only the timeout fails to parse; the passed client's
                // own connect timeout is kept.
                httpClient = httpClient.newBuilder().certificatePinner(certificatePinner).build();
            }
            this.httpClient = httpClient;
            this.callback = callback;
        }
    }

    private CertificatePinner getCertificatePinner() {
        CertificatePinner certificatePinner = null;
        // Entries are used as pins exactly as written; OkHttp expects each one as an algorithm
        // prefix, a slash and a base64 hash.
        String[] certificates = rootContext.getApplicationContext().getResources().getStringArray(R.array.certificate_public_keys);
        String serverUrl = Helper.getServerUrl(rootContext);
        String baseUrl = getHostnameFromURL(serverUrl);
        try {
            CertificatePinner.Builder builder = new CertificatePinner.Builder();
            for (String cert : certificates) {
                // For the main host only entries beginning with "sha" are pinned, so any other
                // entries in the array are skipped here.
                if (cert.startsWith("sha")) {
                    builder.add(baseUrl, cert);
                }
            }
            // For OAM every entry is added unfiltered, so each must be a valid pin here, or add
            // throws and the catch below discards the whole pinner.
            if (ResourceMapper.getServerType(rootContext).trim().equals("OAM")) {
                String OAMServerBaseUrl = getHostnameFromURL(Helper.getOAMUrl(rootContext));
                for (String cert : certificates) {
                    builder.add(OAMServerBaseUrl, cert);
                }
            }
            certificatePinner = builder.build();
        } catch (IllegalArgumentException e) {
            // A pin or host the builder rejects is reported to the user and yields null, which the
            // pinning constructor treats as having no client.
            Helper.showErrorDialog(rootContext, rootContext.getString(R.string.ssl_failed_error_msg));
            return null;
        }
        return certificatePinner;
    }

    private String getHostnameFromURL(String serverUrl) {
        String baseUrl = serverUrl;
        if (baseUrl.contains(DOUBLE_SLASH)) {
            baseUrl = baseUrl.substring(baseUrl.indexOf(DOUBLE_SLASH) + DOUBLE_SLASH.length());
        }
        if (baseUrl.contains(COLON)) {
            baseUrl = baseUrl.substring(0, baseUrl.indexOf(COLON));
        }
        return baseUrl;
    }

    /**
     * It performs a Http GET request.
     *
     * @param baseUrl  the base URL
     * @param resourcePath the URI String
     */
    public void doGet(String baseUrl, String resourcePath, String contentType, String OAMPath) {
        if (Helper.isNetworkConnected(rootContext)) {
            Request.Builder reqBuilder = RequestBuilder.getInstance();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), contentType);
            reqBuilder.get();
            reqBuilder.url(baseUrl + resourcePath);
            // Both calls are enqueued at once, so their responses can reach the callback in either
            // order; each arrives with its own Call, whose request carries the URL it went to.
            setHttpClientCall(reqBuilder.build());
            Log.d("OAM","OHS_SERVER_CALLED");
            RequestBody body1 = RequestBody.create(MediaType.parse("application/json"), contentType);
            // Reusing the builder is fine because the first build() already produced an immutable
            // Request; only the URL changes for the second one.
            reqBuilder.get();
            reqBuilder.url(OAMPath);
            setHttpClientCall(reqBuilder.build());
            Log.d("OAM","OAM_SERVER_CALLED");
        } else {
            // Offline: the error code's string resource becomes the dialog text, and the callback
            // is never invoked for this request.
            Exception exp = new Exception(rootContext, ErrorCodes.NO_NETWORK);
            Helper.showErrorDialog(rootContext, exp.getDisplayMessage());
        }
    }

    /**
     * It performs a Http GET request.
     *
     * @param baseUrl  the base URL
     * @param resourcePath the URI String
     */
    public void doGet(String baseUrl, String resourcePath, String contentType) {
        if (Helper.isNetworkConnected(rootContext)) {
            Request.Builder reqBuilder = RequestBuilder.getInstance();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), contentType);
            reqBuilder.get();
            reqBuilder.url(baseUrl + resourcePath);
            setHttpClientCall(reqBuilder.build());
            Log.d("NONOAM","NONOAM_SERVER_CALLED");
        } else {
            Exception exp = new Exception(rootContext, ErrorCodes.NO_NETWORK);
            Helper.showErrorDialog(rootContext, exp.getDisplayMessage());
        }
    }

    /**
     * It performs a Http POST request.
     *
     * @param url  the request URL
     */
    public void doPost(String url, String bodyJSON, String OAMPath) {
        if (Helper.isNetworkConnected(rootContext)) {
            Request.Builder reqBuilder = RequestBuilder.getInstance();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJSON);
            reqBuilder.post(body);
            reqBuilder.url(url);
            setHttpClientCall(reqBuilder.build());
            Log.d("OAM","OHS_SERVER_CALLED");
            RequestBody body1 = RequestBody.create(MediaType.parse("application/json"), bodyJSON);
            // post(body1) replaces the earlier body on the builder, so the OAM request sends the
            // same JSON in a fresh body instance.
            reqBuilder.post(body1);
            reqBuilder.url(OAMPath);
            setHttpClientCall(reqBuilder.build());
            Log.d("OAM","OAM_SERVER_CALLED");
        } else {
            Exception exp = new Exception(rootContext, ErrorCodes.NO_NETWORK);
            Helper.showErrorDialog(rootContext, exp.getDisplayMessage());
        }
    }

    /**
     * It performs a Http POST request.
     *
     * @param url  the request URL
     */
    public void doPost(String url, String bodyJSON) {
        if (Helper.isNetworkConnected(rootContext)) {
            Request.Builder reqBuilder = RequestBuilder.getInstance();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJSON);
            reqBuilder.post(body);
            reqBuilder.url(url);
            setHttpClientCall(reqBuilder.build());
            Log.d("NONOAM","NONOAM_SERVER_CALLED");
        } else {
            Exception exp = new Exception(rootContext, ErrorCodes.NO_NETWORK);
            Helper.showErrorDialog(rootContext, exp.getDisplayMessage());
        }
    }

    /**
     * It performs a Http PUT request.
     *
     * @param url  the request URL
     * @param bodyJSON the JSON request body
     */
    public void doPut(String url, String bodyJSON) {
        if (Helper.isNetworkConnected(rootContext)) {
            Request.Builder reqBuilder = RequestBuilder.getInstance();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJSON);
            reqBuilder.put(body);
            reqBuilder.url(url);
            setHttpClientCall(reqBuilder.build());
            Log.d("NONOAM","NONOAM_SERVER_CALLED");
        } else {
            Exception exp = new Exception(rootContext, ErrorCodes.NO_NETWORK);
            Helper.showErrorDialog(rootContext, exp.getDisplayMessage());
        }
    }

    /**
     * Method to call HttpClient call enqueue method.
     * @param request
     */
    private void setHttpClientCall(Request request) {
        // enqueue returns at once; OkHttp runs the call on its dispatcher threads and later calls
        // onFailure or onResponse below.
        if (httpClient != null) {
            httpClient.newCall(request).enqueue(HttpWorker.this);
        }
    }

    @Override
    public void onFailure(Call request, IOException e) {
        // Only timeouts get a dialog here; other IO errors, such as a certificate pin mismatch, go
        // straight to the callback, which is called in both cases.
        if (e instanceof SocketTimeoutException) {
            Exception ex = new Exception(rootContext, ErrorCodes.TIMEOUT);
            Helper.showErrorDialog(rootContext, ex.getDisplayMessage());
        }
        callback.onFailure(request, e);
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        // Any HTTP status arrives here, not only 2xx; the response is passed on unread, so closing
        // its body is up to the callback.
        callback.onResponse(request, response);
    }
}
