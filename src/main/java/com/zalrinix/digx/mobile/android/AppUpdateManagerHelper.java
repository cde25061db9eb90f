package com.zalrinix.digx.mobile.android;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Drives an immediate in-app update through the Play update manager and tells the hosting
 * activity, via onAppUpdate, once the app may carry on.
 */
public class AppUpdateManagerHelper {
	private AppUpdateManager appUpdateManager;
	Activity activity;
	ActivityResultLauncher<IntentSenderRequest> activityResultLauncher;
	IAppUpdateListner appUpdateListner;
	/**
	 * Installs the downloaded update as soon as it is ready, and stops listening once it reports
	 * as installed.
	 */
	InstallStateUpdatedListener installStateUpdatedListener = state -> {
		if (state.installStatus() == InstallStatus.DOWNLOADED) {
			appUpdateManager.completeUpdate();
			appUpdateListner.onAppUpdate();
		} else if (state.installStatus() == InstallStatus.INSTALLED) {
			if (appUpdateManager != null) {
				unRegisterInstallStateListner();
			}
		}
	};

	AppUpdateManagerHelper(Activity activity,
			ActivityResultLauncher<IntentSenderRequest> activityResultLauncher) {
		// The activity must implement IAppUpdateListner, or this cast throws ClassCastException
		// when the helper is built.
		appUpdateListner = (IAppUpdateListner) activity;
		this.activity = activity;
		this.activityResultLauncher = activityResultLauncher;
	}

	public void checkForAppUpdate() {
		// Must run before onResume or onDestroy, since both use appUpdateManager and would throw
		// NullPointerException on null.
		appUpdateManager = AppUpdateManagerFactory.create(activity);
		appUpdateManager.registerListener(installStateUpdatedListener);

		// Returns a task that reports whether an update is available.
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		// Checks that the platform will allow the specified type of update.
		appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {

			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				// Only the immediate type (1) is requested; with no update, or that type not
				// allowed, the app carries on at once.
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
						// Immediate update type.
						&& appUpdateInfo.isUpdateTypeAllowed(1)) {
					// Request the update.
					try {
						appUpdateManager.startUpdateFlowForResult(
								// The info returned by 'getAppUpdateInfo()'.
								appUpdateInfo,
								// an activity result launcher registered via registerForActivityResult

								activityResultLauncher,
								// Immediate update type.
								AppUpdateOptions.newBuilder(1).build());
					} catch (Exception ex) {
						// If the update flow cannot start, the app is let through rather than
						// blocked.
						appUpdateListner.onAppUpdate();
					}
				} else {
					appUpdateListner.onAppUpdate();
				}
			}
		}).addOnFailureListener(new OnFailureListener() {

			// If the update check fails, the app is let through as when the flow cannot start.
			@Override
			public void onFailure(Exception e) {
				appUpdateListner.onAppUpdate();
			}
		});

	}

	void onResume() {
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				// Restarts an immediate update that was already running, so leaving and reopening
				// the activity cannot bypass it.
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
					// If an in-app update is already running, resume the update.
					appUpdateManager.startUpdateFlowForResult(
							// The info returned by 'getAppUpdateInfo()'.
							appUpdateInfo,
							// an activity result launcher registered via registerForActivityResult
							activityResultLauncher,
							// Immediate update type.
							AppUpdateOptions.newBuilder(1).build());
				}
			}
		}).addOnFailureListener(new OnFailureListener() {

			@Override
			public void onFailure(Exception e) {

			}
		});
	}

	void onDestroy() {
		unRegisterInstallStateListner();
	}

	/**
	 * Throws if checkForAppUpdate has not run, since appUpdateManager is then null.
	 */
	private void unRegisterInstallStateListner() {
		appUpdateManager.unregisterListener(installStateUpdatedListener);
	}

}
