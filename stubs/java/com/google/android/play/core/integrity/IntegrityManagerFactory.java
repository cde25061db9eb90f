// Stand-in for Play Core's IntegrityManagerFactory and the Play Store behind it (absent here): the
// token is URL-safe base64 (no padding) of UTF-8 {"nonce":..,"cloudProjectNumber":..}, for the
// bank stand-in to check; a run can make requests fail with an error name.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class IntegrityManagerFactory {
    private static volatile String failure;

    /** Makes later requests fail with this error name (e.g. NETWORK_ERROR); null: they succeed. */
    public static void setFailure(String errorName) {
        failure = errorName;
    }

    public static IntegrityManager create(Context context) {
        return request -> {
            TaskCompletionSource<IntegrityTokenResponse> source = new TaskCompletionSource<>();
            String error = failure;
            if (error != null) {
                // A plain Exception here, not the IntegrityServiceException the real manager fails
                // with.
                source.setException(new Exception("Integrity API error (" + error + ")"));
                return source.getTask();
            }
            try {
                String json = new JSONObject().put("nonce", request.nonce())
                        .put("cloudProjectNumber", request.cloudProjectNumber()).toString();
                String token = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(json.getBytes(StandardCharsets.UTF_8));
                source.setResult(() -> token);
            } catch (JSONException e) {
                source.setException(e);
            }
            return source.getTask();
        };
    }
}
