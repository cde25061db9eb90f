// Stand-in for Google Play services' GoogleApiAvailability: services are available (SUCCESS)
// unless a run sets another ConnectionResult code; the host is absent here.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Sets what isGooglePlayServicesAvailable answers from now on. */
    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    /**
     * This ignores the context, whereas the real check inspects the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
