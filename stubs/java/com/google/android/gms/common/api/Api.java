// Stand-in for Google Play services' Api (the handle of a client API, e.g. Wearable.API); the host
// is absent here.
package com.google.android.gms.common.api;

public final class Api {
}
