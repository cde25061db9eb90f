/*
 * Gives the Cordova JavaScript layer the stored notification history: fetchAllNotifications reads
 * NotificationsDatabase and returns its rows as a JSON array, and any other action returns false,
 * which marks it as unhandled.
 */
package com.zalrinix.digx.mobile.android.plugins.fcm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class NotificationDatabasePlugin extends CordovaPlugin{

    public static final String TAG = "NotificationsDatabase";
    private static final String FETCH_NOTIFICATIONS = "fetchAllNotifications";
    public static String url = "";
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override  
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        super.execute(action, args, callbackContext);

        if (action.equals(FETCH_NOTIFICATIONS)) {
            NotificationsDatabase notificationsDatabase=NotificationsDatabase.getNotificationsDatabaseObject(cordova.getActivity());
            // getAllNotifications returns a JSON string, which JSONArray parses back into an array
            // for the callback; an empty history gives [].
            JSONArray json=new JSONArray(notificationsDatabase.getAllNotifications());
        	callbackContext.success(json);
            return true;
        }
        return false;
    }
}
