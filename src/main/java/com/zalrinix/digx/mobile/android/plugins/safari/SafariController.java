/*
 * Opens a URL in WebviewActivity and reports its lifecycle to JavaScript as "loaded" and then
 * "closed" events. execute handles only the "show" action: it starts the activity for a result,
 * sends an OK result with keep-callback set, and stores the callback. When the activity returns
 * with request code 1, onActivityResult sends the final "closed" success and clears the stored
 * callback.
 */
package com.zalrinix.digx.mobile.android.plugins.safari;

import android.content.Intent;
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
 * Launches an in-app web view with the url specified and sends callbacks back to the javascript.
 */
public class SafariController extends CordovaPlugin {
    
    public static final String TAG = "ChromeCustomTabPlugin";
    
    /**
     * Holds the callback between launch and close; each "show" replaces it, so only the latest
     * caller hears "closed".
     */
    private CallbackContext callbackContext;

    public static final int CUSTOM_TAB_REQUEST_CODE = 1;

    /* (non-Javadoc)
     * @see org.apache.cordova.CordovaPlugin#initialize(org.apache.cordova.CordovaInterface, org.apache.cordova.CordovaWebView)
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /* (non-Javadoc)
     * @see org.apache.cordova.CordovaPlugin#execute(java.lang.String, org.json.JSONArray, org.apache.cordova.CallbackContext)
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Returning false for any other action tells Cordova the action is not handled.
        boolean ret = false;
        if (action.equalsIgnoreCase("show")) {
            
            ret = true;

            // optString yields an empty string when "url" is absent, and that value is still
            // launched.
            String url = args.getJSONObject(0).optString("url");
            JSONObject resultJSON = new JSONObject();
            PluginResult pluginResult;
            try {
                launchWebView(url);
                resultJSON.put("event", "loaded");
                pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
                // Keeps the callback open so the later "closed" event can reuse it.
                pluginResult.setKeepCallback(true);
                // Stored only once the launch succeeds, so a failed launch never receives a
                // "closed" event.
                this.callbackContext = callbackContext;
            } catch (Exception ex) {
                // The exception message goes back to JavaScript as "error" on a one-shot error
                // result.
                resultJSON.put("error", ex.getMessage());
                pluginResult = new PluginResult(PluginResult.Status.ERROR, resultJSON);
            }
            callbackContext.sendPluginResult(pluginResult);
        }
        return ret;
    }
    
    private void launchWebView(String url) {
        Intent intent = new Intent(cordova.getActivity(), WebviewActivity.class);
        intent.putExtra("url", url);
        // Registers this plugin so Cordova routes the activity result to onActivityResult.
        cordova.setActivityResultCallback(this);
        ActivityCompat.startActivityForResult(cordova.getActivity(), intent, CUSTOM_TAB_REQUEST_CODE, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "requestcode is "+requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result code counts as closed, including a user pressing back.
        if (requestCode == CUSTOM_TAB_REQUEST_CODE) {
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("event", "closed");
            } catch (JSONException ex) {
                // Should never happen
            }
            if (callbackContext != null) {
                callbackContext.success(resultJSON);
                // Cleared so a later result cannot resolve an already finished callback.
                callbackContext = null;
            }
        }

    }
}
