// Stand-in for Google Play services' OnSuccessListener; the host is absent here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
