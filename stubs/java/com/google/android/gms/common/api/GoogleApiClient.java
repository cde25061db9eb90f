// Stand-in for Google Play services' GoogleApiClient (the deprecated connection client); the host
// is absent here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private GoogleApiClient() {
    }

    /** Nothing to connect to: the clients the code uses (e.g. Wearable's) need no connection. */
    public void connect() {
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * This ignores the API, which the real builder adds when available.
         */
        public Builder addApiIfAvailable(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
