/*
 * Provides the shared Volley plumbing for login controllers: building JSON requests, pinning the
 * server certificate, and turning failures into DigxError values. CustomHurlStack opens each
 * connection without following redirects and wraps the HTTPS hostname check in a
 * PinningHostnameVerifier. That verifier compares a SHA-256 hash of the server's public key with
 * pins from a string-array resource. OBDXJsonObjectRequest sends with a long timeout and no
 * retries, then folds the response headers and status code into the parsed body. The getDigxError
 * overloads map transport failures or server error bodies to DigxError codes or messages.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalrinix.digx.mobile.obdxcore.R;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.ErrorDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxErrorCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractVolleyLoginController extends AbstractLoginController {
    RequestQueue queue;

    /**
     * Causes are tested in a fixed order. The first test matches the RuntimeException-wrapped
     * SSLPeerUnverifiedException that PinningHostnameVerifier throws, so a pin mismatch becomes
     * SSL_PINNING_ERROR. Timeouts come next, then HTTP 401, and anything else is GENERIC_ERROR.
     */
    DigxError getDigxError(VolleyError error, Context context) {

        if (error.getCause() instanceof RuntimeException && error.getCause().getCause() instanceof SSLPeerUnverifiedException) {
            return new DigxError(context, DigxErrorCode.SSL_PINNING_ERROR);

        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException) {
            return new DigxError(context, DigxErrorCode.CONNECTION_TIMEOUT);
        } else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            DigxError digxError = new DigxError(context, DigxErrorCode.UNAUTHORIZED_ERROR);
            // Precondition: credentials are set, because getCredentials() is dereferenced here;
            // the error then carries their access type.
            digxError.setAccessType(getCredentials().getAccessType());
            return digxError;
        } else {
            return new DigxError(context, DigxErrorCode.GENERIC_ERROR);
        }
    }

    DigxError getGenericDigxError(Context context) {
        return new DigxError(context, DigxErrorCode.GENERIC_ERROR);
    }

    /**
     * Picks the most specific text in the body, paired with the message code: the first validation
     * error's message, else detail, else title. For example, a body with two validation errors and
     * a detail yields the first validation error's text. A missing message, an empty validation
     * list with no detail or title, or malformed JSON gives GENERIC_ERROR.
     */
    DigxError getDigxError(JSONObject error, Context context) {

        try {
            Gson gson = new Gson();
            ErrorDTO errorDTO = gson.fromJson(error.toString(), ErrorDTO.class);
            if (errorDTO.getMessage() != null) {
                if (errorDTO.getMessage().getValidationError().size() != 0) {
                    return new DigxError(errorDTO.getMessage().getCode(), errorDTO.getMessage().getValidationError().get(0).getErrorMessage());

                } else if (errorDTO.getMessage().getDetail() != null) {
                    return new DigxError(errorDTO.getMessage().getCode(), errorDTO.getMessage().getDetail());

                } else if (errorDTO.getMessage().getTitle() != null) {
                    return new DigxError(errorDTO.getMessage().getCode(), errorDTO.getMessage().getTitle());

                }
            }
            return new DigxError(context, DigxErrorCode.GENERIC_ERROR);
        } catch (JsonSyntaxException e) {
            return new DigxError(context, DigxErrorCode.GENERIC_ERROR);
        }
    }

    class OBDXJsonObjectRequest extends JsonObjectRequest {


        public OBDXJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            // A 90-second socket timeout with zero retries means a slow request fails once rather
            // than being resent; caching is off, so each call reaches the server.
            int socketTimeout = 90000;//90 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            setRetryPolicy(policy);
            setShouldCache(false);

        }

        /**
         * Adds "headers" and "statusCode" keys to the parsed body, overwriting any same-named
         * keys, so listeners see them next to the payload. The charset defaults to UTF-8 when the
         * headers name none. A body that is not a JSON object, including an empty one, becomes a
         * ParseError.
         */
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject.put("headers", new JSONObject(getHeaders(response)));
                jsonObject.put("statusCode", response.statusCode);

                return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        /**
         * For headers other than Set-Cookie, a repeated name keeps only its last value, because
         * put overwrites.
         */
        private HashMap<String, String> getHeaders(NetworkResponse response) {
            HashMap<String, String> headers = new HashMap<>();
            for (int i = 0; i < response.allHeaders.size(); i++) {
                String headerName = response.allHeaders.get(i).getName();
                // Of the Set-Cookie headers, only those holding JSESSIONID or secretKey are kept,
                // joined with "; " so that both go back in the Cookie header.
                if (headerName.equalsIgnoreCase("Set-Cookie") || headerName.equalsIgnoreCase("set-cookie")) {
                    if (response.allHeaders.get(i).getValue().contains("JSESSIONID") || response.allHeaders.get(i).getValue().contains("secretKey")) {
                        String cookies = headers.get(headerName);
                        // A first matching cookie is stored as it is; a second is appended, giving
                        // "first; second".
                        headers.put(headerName, (cookies == null ? "" : cookies + "; ") + response.allHeaders.get(i).getValue());
                    }
                } else {
                    headers.put(response.allHeaders.get(i).getName(), response.allHeaders.get(i).getValue());
                }

            }
            return headers;
        }

    }

    /**
     * Each connection returns any 3xx response as it is. The connect phase gets 10 seconds,
     * separate from the 90-second socket timeout set per request. HTTPS connections get the
     * pinning verifier.
     */
    class CustomHurlStack extends HurlStack {

        private Context context;

        public CustomHurlStack(Context context) {
            this.context = context;
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false); // Preventing the HttpUrlConnection from Following Redirects
            connection.setConnectTimeout(10000); //10 seconds
            if (connection instanceof HttpsURLConnection) {

                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
                HostnameVerifier hv = httpsUrlConnection.getHostnameVerifier();
                // Wraps the existing verifier rather than replacing it, so normal hostname
                // matching still runs before the pin check.
                HostnameVerifier hostnameVerifier = new PinningHostnameVerifier(hv, context);
                httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
            }

            return connection;
        }


    }

    public class PinningHostnameVerifier implements HostnameVerifier {
        private Context context;
        private final HostnameVerifier delegate;

        private PinningHostnameVerifier(final HostnameVerifier delegate, Context context) {
            this.delegate = delegate;
            this.context = context;
        }

        @Override
        public boolean verify(final String hostname, final SSLSession session) {
            // A hostname the delegate rejects returns false with no pin check. Checked exceptions,
            // including a pin mismatch, are rethrown as RuntimeException, the shape getDigxError
            // looks for.
            if (this.delegate.verify(hostname, session)) {
                try {
                    // Each entry must use the same "sha256/" plus Base64 form that validatePinning
                    // builds.
                    String[] certificatePublicKeys = context.getApplicationContext().getResources().getStringArray(R.array.certificate_public_keys);
                    HashSet<String> pinSet = new HashSet<>(Arrays.asList(certificatePublicKeys));
                    Certificate[] certChain = session.getPeerCertificates();
                    // Only the first certificate in the peer chain, the server's own, is compared
                    // with the pins.
                    X509Certificate x509Certificate = (X509Certificate) certChain[0];
                    validatePinning(x509Certificate, pinSet);
                    return true;
                } catch (SSLException e) {
                    throw new RuntimeException(e);
                } catch (CertificateException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        }

        // Method to validate cert pinning
        private void validatePinning(X509Certificate x509Certificate, Set<String> pinSet) throws SSLException, CertificateException, NoSuchAlgorithmException {

            StringBuilder certChainMsg = new StringBuilder();
            MessageDigest digest = null;
            String pin = null;
            // The pin is the SHA-256 of the DER-encoded public key, Base64 without line breaks; a
            // 32-byte digest becomes 44 characters after "sha256/".
            digest = MessageDigest.getInstance("SHA-256");
            byte[] publickey = x509Certificate.getPublicKey().getEncoded();
            digest.update(publickey, 0, publickey.length);
            pin = "sha256/" + Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            String msg = "sha256/" + pin + " : " + x509Certificate.getSubjectDN().toString();
            certChainMsg.append(msg);

            if (!pinSet.contains(pin)) {
                throw new SSLPeerUnverifiedException("Certificate pinning failure  Peer certificate chain: " + certChainMsg);
            }
        }

    }

}
