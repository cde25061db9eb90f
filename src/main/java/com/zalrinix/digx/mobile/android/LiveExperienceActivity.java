package com.zalrinix.digx.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import com.zalrinix.digx.mobile.android.constants.RestApi;
import com.zalrinix.digx.mobile.android.infra.HttpClient;
import com.zalrinix.digx.mobile.android.plugins.LiveExperiencePlugin;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;
import com.zalrinix.digx.mobile.stubs.liveexperience.LiveExperienceService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Started by LiveExperiencePlugin with the plugin's arguments in the "data" extra: gets a live
 * experience access token from the bank, runs the live session with the LX settings and that
 * token, reports the session's reference and outcome to the plugin and finishes. Without a token
 * the session is refused and its failure outcome is reported.
 */
public class LiveExperienceActivity extends Activity implements LiveExperienceService.Listener {

    private static final String TAG = "LiveExperienceActivity";
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the intent has no "data" extra; it is passed on to the session
        // unchanged.
        data = getIntent().getStringExtra("data");
        String serverUrl = Helper.getServerUrl(this);
        // Plain concatenation: no separator is added between the server URL and the API path.
        Request.Builder requestBuilder = new Request.Builder().url(serverUrl + RestApi.ACCESS_TOKEN_API).get();
        // The web app's session cookie, if it has one, goes with the token request.
        String cookie = CookieManager.getInstance().getCookie(serverUrl);
        if (cookie != null) {
            requestBuilder.header("Cookie", cookie);
        }
        // enqueue runs the callbacks on an OkHttp background thread, which is why startSession
        // posts its work to the UI thread.
        HttpClient.getInstance().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "access token request failed: " + e);
                // The session still starts with an empty token, so its failure outcome reaches the
                // plugin and the activity finishes.
                startSession("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String token = "";
                try {
                    // A non-2xx reply or a reply without "accessToken" leaves the token empty.
                    if (response.isSuccessful()) {
                        token = new JSONObject(response.body().string()).optString("accessToken", "");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "bad access token response: " + e);
                } finally {
                    // Closing in finally frees the connection even when reading or parsing the
                    // body throws.
                    response.close();
                }
                startSession(token);
            }
        });
    }

    private void startSession(final String accessToken) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = LiveExperienceActivity.this;
                new LiveExperienceService(ResourceMapper.getLXAddress(activity),
                        ResourceMapper.getLXClientID(activity), ResourceMapper.getLXUserID(activity))
                        .startSession(accessToken, data, LiveExperienceActivity.this);
            }
        });
    }

    @Override
    public void onSessionEnded(String reference, String outcome) {
        LiveExperiencePlugin plugin = LiveExperiencePlugin.getInstance();
        // Without a plugin instance the result is dropped, but the activity still finishes.
        if (plugin != null) {
            plugin.callVerificationResult(reference, outcome);
        }
        finish();
    }
}
