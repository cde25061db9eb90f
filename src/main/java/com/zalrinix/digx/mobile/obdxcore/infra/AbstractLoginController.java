/*
 * Defines the shared contract for login strategies, which subclasses fill in with login, logout
 * and process. The base class holds the current credentials and the fetched user profile for them.
 * Callers get results back through the nested listener interfaces.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.me.MeResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;

public abstract class AbstractLoginController {
    /**
     * Package-private, so subclasses read it directly; the Volley controller takes its access type
     * when it builds an unauthorized error.
     */
    OBDXCredentials credentials;
    MeResponseDTO userProfile;

    public OBDXCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(OBDXCredentials credentials) {
        this.credentials = credentials;
    }

    public MeResponseDTO getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(MeResponseDTO userProfile) {
        this.userProfile = userProfile;
    }

    public enum TypeMethod {POST, GET, PUT, PATCH, DELETE}

    public enum Authentication {REQUIRED, NOT_REQUIRED}


    public interface SuccessListener {
        void onSuccess();
    }

    public interface FailureListener {
        void onFailure();
    }

    public interface ResponseListener<T> {
        void onResponseReceived(T response);
    }

    public interface ErrorListener {
        void onErrorReceived(DigxError error);
    }

    public abstract void login(Context context, SuccessListener listener, ErrorListener errorListener);

    public abstract void logout();

    public abstract void process(OBDXRequestArgs requestArgs, Context context, ResponseListener responseListener, ErrorListener errorListener);
}
