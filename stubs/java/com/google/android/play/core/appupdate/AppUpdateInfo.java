// Stand-in for Play Core's AppUpdateInfo; the host is absent here.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int updateAvailability;
    private final boolean immediateAllowed;

    AppUpdateInfo(int updateAvailability, boolean immediateAllowed) {
        this.updateAvailability = updateAvailability;
        this.immediateAllowed = immediateAllowed;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** Type 1 is IMMEDIATE, the only one the Play Store stand-in offers, and only with an update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == 1 && immediateAllowed
                && (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
                || updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
    }
}
