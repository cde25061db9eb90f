package com.zalrinix.digx.mobile.android.plugins.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose JS registers, with onNotificationOpen, the callback that receives push
 * payloads. The callback is kept open, so every payload reaches it as one more result. A tapped
 * notification that arrives before the callback is registered is held and sent on registration.
 */
public class FirebasePlugin extends CordovaPlugin {

    private static final String TAG = "FirebasePlugin";
    private static final String ON_NOTIFICATION_OPEN = "onNotificationOpen";

    private static CallbackContext notificationCallbackContext;
    /**
     * Holds one payload only: a second tap before registration replaces the first.
     */
    private static Bundle pendingPayload;
    // No activity runs until a plugin is initialised, so the app counts as in the background.
    private static boolean inBackground = true;

    @Override
    protected void pluginInitialize() {
        inBackground = false;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals(ON_NOTIFICATION_OPEN)) {
            // A new registration replaces the previous callback, which gets no more payloads.
            notificationCallbackContext = callbackContext;
            if (pendingPayload != null) {
                // Taken and cleared before sending, so it is delivered at most once even if
                // sending drops it.
                Bundle payload = pendingPayload;
                pendingPayload = null;
                sendNotification(payload, cordova.getActivity());
            }
            return true;
        }
        // False tells Cordova the action is unknown.
        return false;
    }

    @Override
    public void onPause(boolean multitasking) {
        inBackground = true;
    }

    @Override
    public void onResume(boolean multitasking) {
        inBackground = false;
    }

    @Override
    public void onDestroy() {
        // The web view and its callback go with the activity.
        notificationCallbackContext = null;
        inBackground = true;
    }

    public static boolean inBackground() {
        return inBackground;
    }

    public static boolean hasNotificationsCallback() {
        return notificationCallbackContext != null;
    }

    /**
     * Sends the bundle to the JS callback as a JSON object; without a callback nothing is sent.
     */
    public static void sendNotification(Bundle bundle, Context context) {
        // Read once so that an onDestroy clearing the field cannot null it in the middle of a
        // send.
        CallbackContext callbackContext = notificationCallbackContext;
        if (callbackContext == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // A value JSONObject rejects, such as a NaN double, drops the whole payload.
                json.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Payload not sent: " + e);
            return;
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
        // Keeps the JS callback open for later payloads.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Hands on the payload of a tapped notification (tap=true), or holds it until the JS
     * callback registers.
     */
    public static void sendPushPayload(Bundle payload, Context context) {
        // A copy, so the caller's bundle does not gain the "tap" key.
        Bundle bundle = new Bundle(payload);
        bundle.putBoolean("tap", true);
        if (hasNotificationsCallback()) {
            sendNotification(bundle, context);
        } else {
            pendingPayload = bundle;
        }
    }
}
