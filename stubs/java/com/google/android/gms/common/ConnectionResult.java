// Stand-in for Google Play services' ConnectionResult (its status codes); the host is absent here.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
