// Stand-in for Google Play services' OnFailureListener; the host is absent here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
