/*
 * Runs a device check before opening the next screen. It confirms a numeric Google project number,
 * a network connection and Play services. It then takes a nonce, either fresh from the server's
 * getRandomValue endpoint or from the copy cached in shared preferences, and asks the Play
 * Integrity API for a token bound to that nonce. It posts the token with device details to
 * verifyPlayIntegrity. The helper is its own OkHttp callback for both posts, so onResponse tells
 * them apart by URL, and the nonce and its fetch time persist across launches in OBDX_PREF.
 * Success starts the supplied intent, and the error paths end in a dialog.
 */
package com.zalrinix.digx.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.gson.Gson;
import com.zalrinix.digx.mobile.android.dto.DeviceInfoDTO;
import com.zalrinix.digx.mobile.android.dto.DeviceVerificationResponse;
import com.zalrinix.digx.mobile.android.enumerations.ResponseCodeType;
import com.zalrinix.digx.mobile.android.infra.HttpClient;
import com.zalrinix.digx.mobile.android.infra.HttpWorker;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.URLHelper;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction alone starts the whole check, so creating an instance triggers network calls,
 * Integrity requests and possibly dialogs.
 */
public class PlayIntegrityHelper implements Callback {
    private static final String TAG = PlayIntegrityHelper.class.getSimpleName();
    /**
     * Activity used for preferences, dialogs, the Integrity manager and starting the next screen.
     */
    private Activity context;
    private boolean isSSLCheck;
    /**
     * Must be digits only, because initiatePlayIntegrityAPI parses it with Long.parseLong.
     */
    private String googleProjectNo;
    private SharedPreferences sharedPreferences;
    /**
     * Started once verification succeeds, or when the server answers with the configured
     * maintenance status.
     */
    private Intent intent;
    /**
     * Nonce reuse period in seconds, compared against elapsed seconds derived from stored
     * milliseconds.
     */
    private long playIntegrityAPICallTime;


    PlayIntegrityHelper(final Activity context, Intent intent, boolean isSSLCheck, long playIntegrityAPICallTime) {
        this.context = context;
        this.isSSLCheck = isSSLCheck;
        this.googleProjectNo = ResourceMapper.getGoogleCloudProjectNo(this.context);
        this.sharedPreferences = context.getSharedPreferences("OBDX_PREF", Context.MODE_PRIVATE);
        this.intent = intent;
        this.playIntegrityAPICallTime = playIntegrityAPICallTime;

        // This check keeps a missing or non-numeric project number away from Long.parseLong; in
        // that case the flow ends at the dialog and the intent is never started.
        if (!TextUtils.isEmpty(this.googleProjectNo) && TextUtils.isDigitsOnly(this.googleProjectNo)) {
            invokePlayIntegrityAPI();
        } else {
            Helper.showErrorDialog(context, context.getString(R.string.google_project_no_err));
        }
    }

    private void invokePlayIntegrityAPI() {
        if (Helper.isNetworkConnected(this.context)) {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
            if (status == ConnectionResult.SUCCESS) {
                // Zero, the default when nothing was saved, means there is no cached nonce, so a
                // fresh one is fetched.
                long playIntegrityTokenReqBlockTime = this.sharedPreferences.getLong("play_integrity_token_req_time", 0);
                Log.i(TAG, "stored time: " + playIntegrityTokenReqBlockTime);
                if (playIntegrityTokenReqBlockTime > 0) {
                    long currentTime = System.currentTimeMillis();
                    Log.i(TAG, "currentTime: " + currentTime);
                    // The stored value is in milliseconds, and dividing by 1000 gives whole
                    // seconds; for example, 120500 ms elapsed becomes 120.
                    long totalTimeSpend = (currentTime - playIntegrityTokenReqBlockTime) / 1000;
                    Log.i(TAG, "totalTimeSpend: " + totalTimeSpend);
                    // With a period of 300, 120 seconds elapsed gives 120 < 300, so the cached
                    // nonce is reused; 400 seconds gives false, so a new nonce is requested.
                    if (!isAPICallTimeLapsed(totalTimeSpend)) {
                        getIntegrityToken();
                    } else {
                        // The cached value is what getRandomValue last returned, already
                        // HTML-unescaped.
                        String playIntegrityAPIToken = this.sharedPreferences.getString("play_integrity_token", "");
                        initiatePlayIntegrityAPI(playIntegrityAPIToken);
                    }
                } else {
                    getIntegrityToken();
                }
            } else {
                Helper.showErrorDialog(this.context, this.context.getString(R.string.google_play_service_error_msg));
            }
        } else {
            Helper.showErrorDialog(this.context, this.context.getString(R.string.no_network));
        }
    }

    // True while the stored nonce is still within the allowed reuse period (in seconds).
    private boolean isAPICallTimeLapsed(long timeDiff) {
        return timeDiff < playIntegrityAPICallTime;
    }

    private void getIntegrityToken() {
        // When isSSLCheck is set, the worker uses the shared client from HttpClient.getInstance();
        // either way the reply comes back to this helper's onResponse or onFailure.
        HttpWorker appParams = this.isSSLCheck ? new HttpWorker(this.context, this, HttpClient.getInstance()) : new HttpWorker(this.context, this);
        DeviceInfoDTO deviceInfoDTO = Helper.getDeviceInfo(this.context);
        deviceInfoDTO.setSecureDeviceId(Helper.getSecureAndroidId(this.context));
        Gson gson = new Gson();
        // The body carries device details and the secure ID but no checksum yet;
        // verifyPlayIntegrityResponse fills the checksum field later.
        String checksumData = gson.toJson(deviceInfoDTO);
        String serverURL = Helper.getServerUrl(this.context);
        // A case-insensitive "true" domain-categorization setting builds the path from URLHelper,
        // and otherwise a fixed /digx-mobile/v1 path is used. Either way the URL must contain
        // mobileClient/getRandomValue for onResponse to route the reply.
        String url = ResourceMapper.getDomainBasedCategorization(this.context).equalsIgnoreCase("true") ?
                serverURL + URLHelper.getURL(URLHelper.ApiType.MOBILE) + "mobileClient/getRandomValue"
                : serverURL + "/digx-mobile/v1/mobileClient/getRandomValue";
        appParams.doPost(url, checksumData);
    }


    private void initiatePlayIntegrityAPI(String nounceValue) {
        IntegrityManager integrityManager = IntegrityManagerFactory.create(this.context);
        // Requests a token tied to the given nonce and project number; the result arrives
        // asynchronously in onComplete.
        integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder()
                .setCloudProjectNumber(Long.parseLong(googleProjectNo))
                .setNonce(nounceValue)
                .build()).addOnCompleteListener(new OnCompleteListener<IntegrityTokenResponse>() {
            @Override
            public void onComplete(@NonNull Task<IntegrityTokenResponse> task) {
                try {
                    // task.getResult() throws when the task failed, so Integrity API errors land
                    // in the catch block, as do errors thrown while starting the verify post.
                    String token = task.getResult().token();
                    verifyPlayIntegrityResponse(token);
                    Log.i(TAG, "onComplete");
                } catch (Exception ex) {
                    Log.i(TAG, "verifyToken ex:  " + ex);
                    handleIntegrityException(ex);
                }
            }
        });
    }

    /**
     * Maps the exception text to a localized message by substring match; a message that matches
     * nothing is shown as it is.
     */
    private void handleIntegrityException(Exception ex) {
        String errorMessage = "";
        if (ex.getMessage().contains("NETWORK_ERROR")) {
            errorMessage = context.getString(R.string.no_network);
        } else if (ex.getMessage().contains("TOO_MANY_REQUESTS")) {
            errorMessage = context.getString(R.string.too_many_req_error);
        } else if (ex.getMessage().contains("PLAY_STORE_NOT_FOUND)")) {
            errorMessage = context.getString(R.string.playstore_error);
        } else if (ex.getMessage().contains("PLAY_SERVICES_VERSION_OUTDATED)")
                || ex.getMessage().contains("PLAY_SERVICES_NOT_FOUND)")) {
            errorMessage = context.getString(R.string.playservices_error);
        } else {
            errorMessage = ex.getMessage();
        }
        Helper.showErrorDialog(context, errorMessage);
    }

    /**
     * Rebuilds the same device details, puts the integrity token in the checksum field and posts
     * the result; onResponse starts the intent when this post succeeds.
     */
    private void verifyPlayIntegrityResponse(String integrityToken) {
        DeviceInfoDTO deviceInfoDTO = Helper.getDeviceInfo(this.context);
        String secureId = Helper.getSecureAndroidId(this.context);

        deviceInfoDTO.setSecureDeviceId(secureId);
        deviceInfoDTO.setChecksum(integrityToken);
        Gson gson = new Gson();
        String params = gson.toJson(deviceInfoDTO);

        HttpWorker appParams = this.isSSLCheck ? new HttpWorker(this.context, this, HttpClient.getInstance()) : new HttpWorker(this.context, this);

        String serverURL = Helper.getServerUrl(this.context);

        String url = ResourceMapper.getDomainBasedCategorization(this.context).equalsIgnoreCase("true") ?
                serverURL + URLHelper.getURL(URLHelper.ApiType.MOBILE) + "mobileClient/verifyPlayIntegrity"
                : serverURL + "/digx-mobile/v1/mobileClient/verifyPlayIntegrity";
        appParams.doPost(url, params);
    }


    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.i(TAG, "6: " + System.currentTimeMillis());
        Log.e(TAG, "Exception occurred: " + e);
        // Peer-unverified TLS errors, timeouts and unroutable hosts each get their own message.
        if (e instanceof SSLPeerUnverifiedException) {
            Helper.showErrorDialog(context, context.getString(R.string.ssl_failed_error_msg));
        } else if (e instanceof SocketTimeoutException) {
            Helper.showErrorDialog(context, context.getString(R.string.server_error_msg));
        } else if (e instanceof NoRouteToHostException) {
            Helper.showErrorDialog(context, context.getString(R.string.host_error_msg));
        } else {
            // For this connection error the whole flow restarts from invokePlayIntegrityAPI,
            // rechecking the network and the cache; Objects.requireNonNull throws if the exception
            // has no message.
            if (Objects.requireNonNull(e.getMessage()).contains("Required SETTINGS preface not received")) {
                invokePlayIntegrityAPI();
            } else {
                Helper.showErrorDialog(context, context.getString(R.string.error_msg));
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        Log.i(TAG, "response: " + response);
        int responseStatusCode = response.code();
        // The configured maintenance code is parsed on every response, so a non-numeric setting
        // throws NumberFormatException here.
        int maintenancePageStatusCode = Integer.parseInt(ResourceMapper.getMaintenancePageStatusCode(this.context));
        if (responseStatusCode == Integer.parseInt(ResponseCodeType.SUCCESS.getEnumValue())) {
            // Both posts share this callback, so the request URL decides which step just finished.
            if (response.request().url().toString().contains("mobileClient/getRandomValue")) {
                this.handleTokenAPIResponse(response);
            } else {
                // The verify response body is not read, so it is closed before the next screen
                // starts.
                response.close();
                this.context.startActivity(intent);
            }
        } else if (responseStatusCode == maintenancePageStatusCode &&
                ResourceMapper.getShowMaintenacePage(this.context).contains("true")) {
            // A maintenance reply, when the show-maintenance setting contains "true", also opens
            // the next screen instead of showing an error.
            response.close();
            this.context.startActivity(this.intent);
        } else {
            try {
                // Any other status is read as a DeviceVerificationResponse and the first
                // validation error's text is shown; a missing body, unparsable JSON or an empty
                // error list falls to the generic message in the catch.
                String resBody = Objects.requireNonNull(response.body()).string();
                Gson mGson = new Gson();
                DeviceVerificationResponse deviceVerificationResponse = mGson.fromJson(resBody, DeviceVerificationResponse.class);
                DeviceVerificationResponse.MessageBean.ValidationErrorBean validationErrorBean = deviceVerificationResponse.getMessage().getValidationError().get(0);
                Helper.showErrorDialog(this.context, validationErrorBean.getErrorMessage());
            } catch (Exception ex) {
                Helper.showErrorDialog(this.context, this.context.getString(R.string.error_msg));
            }
        }
    }

    private void handleTokenAPIResponse(Response response) throws IOException {
        // string() consumes the body, so it is read once here and kept in resBody.
        String resBody = Objects.requireNonNull(response.body()).string();
        int responseStatusCode = response.code();
        if (responseStatusCode == Integer.parseInt(ResponseCodeType.SUCCESS.getEnumValue())) {
            String dataValue;
            try {
                JSONObject jsonObj = new JSONObject(resBody);
                // getString throws JSONException when dataValue is missing, which ends the flow
                // with a dialog before anything is cached.
                dataValue = jsonObj.getString("dataValue");
            } catch (JSONException e) {
                Helper.showErrorDialog(context, context.getString(R.string.error_msg));
                return;
            }
            // The nonce is cached with the current time before the Integrity call, so later
            // launches within the reuse period skip getRandomValue and reuse it directly.
            saveTokenAndReqDate(StringEscapeUtils.unescapeHtml4(dataValue));
            initiatePlayIntegrityAPI(StringEscapeUtils.unescapeHtml4(dataValue));
        } else {
            Helper.showErrorDialog(context, context.getString(R.string.error_msg));
        }
    }

    private void saveTokenAndReqDate(String token) {
        // apply() updates the in-memory values at once, so the puts that follow the removals leave
        // the new time and token in place.
        this.sharedPreferences.edit().remove("play_integrity_token_req_time").apply();
        this.sharedPreferences.edit().remove("play_integrity_token").apply();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDate = df.format(new Date());
        // Stored in milliseconds; invokePlayIntegrityAPI converts the difference to seconds.
        this.sharedPreferences.edit().putLong("play_integrity_token_req_time", System.currentTimeMillis()).apply();
        this.sharedPreferences.edit().putString("play_integrity_token", token).apply();
    }

    /**
     * Called from SplashActivity.onPause to set the activity's slide transition.
     */
    protected void onPause() {
        this.context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

}
