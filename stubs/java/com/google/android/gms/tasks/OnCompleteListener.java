// Stand-in for Google Play services' OnCompleteListener; the host is absent here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
