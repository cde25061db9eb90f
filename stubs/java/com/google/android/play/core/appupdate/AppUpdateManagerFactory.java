// Stand-in for Play Core's AppUpdateManagerFactory and the Play Store behind it (absent here): no
// update unless a run offers one; an allowed immediate update starts its flow through the launcher;
// without a store the update-info request fails.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManagerFactory {
    private static int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static boolean immediateAllowed;
    private static int flowsStarted;
    private static boolean storeMissing;
    private static final List<InstallStateUpdatedListener> LISTENERS = new ArrayList<>();

    /** What the Play Store reports from now on (an UpdateAvailability code). */
    public static void setUpdate(int updateAvailability, boolean immediateUpdateAllowed) {
        availability = updateAvailability;
        immediateAllowed = immediateUpdateAllowed;
    }

    /** Whether the device has no Play Store, so update-info requests fail. */
    public static void setStoreMissing(boolean missing) {
        storeMissing = missing;
    }

    /** No update, no flow started, no listeners, a store present. */
    public static void reset() {
        setUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE, false);
        storeMissing = false;
        flowsStarted = 0;
        LISTENERS.clear();
    }

    public static int flowsStarted() {
        return flowsStarted;
    }

    /** Tells the registered listeners the install reached this InstallStatus (on the main looper). */
    public static void reportInstallStatus(int installStatus) {
        InstallState state = new InstallState(installStatus);
        Handler main = new Handler(Looper.getMainLooper());
        for (InstallStateUpdatedListener l : new ArrayList<>(LISTENERS)) {
            main.post(() -> l.onStateUpdate(state));
        }
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
                if (storeMissing) {
                    // A plain IllegalStateException here, not the InstallException with an error
                    // code that the real manager gives.
                    source.setException(new IllegalStateException("The Play Store is not installed"));
                } else {
                    source.setResult(new AppUpdateInfo(availability, immediateAllowed));
                }
                return source.getTask();
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info,
                    ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
                if (!info.isUpdateTypeAllowed(options.appUpdateType())) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
                launcher.launch(new IntentSenderRequest.Builder(pending.getIntentSender()).build());
                flowsStarted++;
                return true;
            }

            @Override
            public Task<Void> completeUpdate() {
                // Succeeds in any state and does not restart the app, unlike the real call, which
                // completes a downloaded flexible update.
                availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                source.setResult(null);
                return source.getTask();
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                LISTENERS.add(listener);
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
                LISTENERS.remove(listener);
            }
        };
    }
}
