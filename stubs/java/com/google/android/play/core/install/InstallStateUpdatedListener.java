// Stand-in for Play Core's InstallStateUpdatedListener; the host is absent here.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
