/*
 * For the getSecureDeviceId action, returns to JavaScript the id that Helper.getSecureAndroidId
 * computes from the application context; any other action returns false, which Cordova treats as
 * an unknown action.
 */
package com.zalrinix.digx.mobile.android.plugins;

import com.zalrinix.digx.mobile.android.util.Helper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DeviceInfo extends CordovaPlugin {
	private static final String GET_SECURE_DEVICE_ID = "getSecureDeviceId";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals(GET_SECURE_DEVICE_ID)) {
			callbackContext.success(Helper.getSecureAndroidId(cordova.getActivity().getApplicationContext()));
			return true;
		}
		return false;
	}
}
