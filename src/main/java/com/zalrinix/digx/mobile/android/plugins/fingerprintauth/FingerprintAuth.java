package com.zalrinix.digx.mobile.android.plugins.fingerprintauth;

import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Cordova plugin that shows the biometric prompt (BiometricFragment). Every action shows it with
 * the action as its "action" argument: "show_dialong_only" answers a plain success, any other
 * action answers through onAuthenticated. The fragment reports to the JS call held in
 * mCallbackContext.
 */
public class FingerprintAuth extends CordovaPlugin {

    public static final String TAG = "FingerprintAuth";
    private static final String FRAGMENT_TAG = "FingerprintAuthDialog";

    public static CallbackContext mCallbackContext;

    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) {
        // A static field: a later call replaces it, so a prompt still open reports to the newest
        // call.
        mCallbackContext = callbackContext;
        // execute runs off the UI thread, and fragments must be shown on it.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                BiometricFragment fragment = new BiometricFragment();
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                fragment.setArguments(bundle);
                fragment.show(cordova.getActivity().getFragmentManager(), FRAGMENT_TAG);
            }
        });
        return true;
    }

    /**
     * Sends the error text to JS. A second result for the same call is dropped by Cordova.
     */
    public static void onError(CharSequence errString) {
        Log.e(TAG, "Biometric error: " + errString);
        mCallbackContext.error(errString.toString());
    }

    public static void onAuthenticated(boolean withFingerprint) {
        // JS receives withFingerprint as a plain boolean result.
        mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, withFingerprint));
    }
}
