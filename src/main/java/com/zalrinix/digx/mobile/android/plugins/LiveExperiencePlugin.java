package com.zalrinix.digx.mobile.android.plugins;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that launches LiveExperienceActivity after camera and microphone permissions are
 * granted, then reports the verification result back to JavaScript.
 */
public class LiveExperiencePlugin extends CordovaPlugin {
	private static String TAG = "LiveExperiencePlugin";
	private Intent intent;
	private Context context;
	private CallbackContext callbackContext;
	private Thread resultLock;
	Class liveExperienceActivity;
	private int REQUEST_CODE_PERMISSIONS = 101;
	private String[] permissions = new String[] { Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO };
	
	/**
	 * Set on initialize and kept, so getInstance serves every session's result.
	 */
	static LiveExperiencePlugin liveExperiencePlugin;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {

		super.initialize(cordova, webView);

		context = cordova.getActivity();
		resultLock = new Thread();
		liveExperiencePlugin = this;
	}
	
	public static LiveExperiencePlugin getInstance() {
		return liveExperiencePlugin;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		try {
			liveExperienceActivity = Class
					.forName("com.zalrinix.digx.mobile.android.LiveExperienceActivity");
		} catch (ClassNotFoundException e) {

		}
		// If the class lookup failed, liveExperienceActivity is null and the intent has no target.
		intent = new Intent(context, liveExperienceActivity);

		intent.putExtra("data", args.toString());

		checkPermission();

		// Block until callVerificationResult delivers the outcome
		try {
			// execute blocks here until callVerificationResult notifies on the same lock, which is
			// kept for the next session.
			synchronized (resultLock) {
				resultLock.wait();
			}
		} catch (InterruptedException interruptedException) {
			// Do Nothing!
		}

		Log.i(TAG, "method ended!!");
		return true;
	}

	/**
	 * Called from the activity with its outcome, or here when the permissions are declined; any
	 * unrecognised result string maps to an empty verificationResult.
	 */
	public void callVerificationResult(String kycScanReference, String verificationResult) {

		Log.i(TAG, "kyc id "+kycScanReference+ "  verification result "+verificationResult);

		String resultData="";
		if(verificationResult.equalsIgnoreCase("LIVE_VERIFICATION_COMPLETE"))
			resultData="Verified";
		else if(verificationResult.equalsIgnoreCase("LIVE_VERIFICATION_FAILED"))
			resultData="Failed";
		else if(verificationResult.equalsIgnoreCase("LIVE_VERIFICATION_INCOMPLETE"))
			resultData="Incomplete";
		else if(verificationResult.equalsIgnoreCase("LIVE_VERIFICATION_CANCELED"))
			resultData="Cancelled";
		else if(verificationResult.equalsIgnoreCase("LIVE_ERROR"))
			resultData="Error";


		JSONObject data = new JSONObject();

		try {
			// A null or blank reference is sent as an empty string, so the key is always present.
			if (kycScanReference != null && kycScanReference.trim().length() > 0)
				data.put("kycScanReference", kycScanReference);
			else
				data.put("kycScanReference", "");
			
			 	data.put("verificationResult", resultData);

		} catch (Exception jsonException) {
			// do nothing
		}
		Log.i(TAG, "data is " + data);

		PluginResult result = new PluginResult(PluginResult.Status.OK, data);

		callbackContext.sendPluginResult(result);

		// Wakes the execute call waiting on this lock; it must run after the result is sent.
		synchronized (resultLock) {
			resultLock.notify();
		}
	}

	public void checkPermission() {
		if (allPermissionsGranted()) {
			context.startActivity(intent);
		} else {
			cordova.requestPermissions(this, REQUEST_CODE_PERMISSIONS,
					permissions);
		}
	}

	public boolean allPermissionsGranted() {
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(cordova.getActivity(),
					permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions,
			int[] grantResults) throws JSONException {
		if (requestCode == REQUEST_CODE_PERMISSIONS) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i]
						.equalsIgnoreCase(Manifest.permission.CAMERA)) {
					// Denied permissions carry a negative grant result, while granted ones are
					// zero.
					if (grantResults[i] < 0) {
						showPermissionRationale(Manifest.permission.CAMERA,
								"You need to allow camera to enable Live Experience");
					}
				} else if (permissions[i]
						.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
					// The activity starts only once every requested permission is granted, checked
					// after the audio result is seen.
					if (grantResults[i] >= 0) {
						if (allPermissionsGranted()) {
							context.startActivity(intent);
						}
					} else {
						showPermissionRationale(Manifest.permission.RECORD_AUDIO,
								"You need to allow record audio to enable Live Experience");
					}
				}
			}
		}
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	/**
	 * Notify the user with a message and redirect them to the settings page if
	 * they have denied a permission. Doing that via the rationale differs to
	 * the regular onRequestPermissionResult callback, as the onRequest only
	 * shows the permission dialog if the user has not selected "never ask again
	 * option".
	 * 
	 * @param permission
	 *            - permission. i.e CAMERA.
	 * @param rationale
	 *            - message to be displayed in dialog
	 */
	private void showPermissionRationale(final String permission,
			final String rationale) {
		showMessageOKCancel(rationale, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the system will still prompt, the request is retried; otherwise the user must
				// enable it in app settings and start again, so this session ends as cancelled.
				if (cordova.getActivity().shouldShowRequestPermissionRationale(
						permission)) checkPermission();
				else {
					openAppSettings();
					callVerificationResult(null, "LIVE_VERIFICATION_CANCELED");
				}
			}
		});
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package",
				cordova.getActivity().getPackageName(), null);
		intent.setData(uri);
		cordova.getActivity().startActivity(intent);
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(cordova.getActivity())
				.setMessage(message)
				.setPositiveButton("Allow", onClickListener)
				.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				// Dismissed or cancelled, the session ends as cancelled, so execute stops waiting.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callVerificationResult(null, "LIVE_VERIFICATION_CANCELED");
					}
				})
				.create().show();
	}
}
