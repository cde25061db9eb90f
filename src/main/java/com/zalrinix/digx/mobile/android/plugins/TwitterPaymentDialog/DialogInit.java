package com.zalrinix.digx.mobile.android.plugins.TwitterPaymentDialog;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin with one action, openDialog, which shows a WebView dialog for a URL sent from JS.
 */
public class DialogInit extends CordovaPlugin {
	// dialog actions
	private static final String DIALOG_ACTION = "openDialog";

	// dialog and ui sections
	private static final String DIALOG_FRAGMENT_TAG = "Dialog Fragment for Twitter";

	// debugging variables
	public static final String TAG = "DialogTwitter";
	private static final String DIALOG_INITIAL_MSG = "Init " + TAG;

	// main context
	public static Activity activity;

	// class fragment object
	private static WebviewDialogFragment webviewDialogFragment;

	/**
	 * Static, so the last URL carries over between calls. Options without "url" reuse the previous
	 * value, at first the empty string.
	 */
	public static String url = "";

	// Initialization for WebView Plugin.
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		Log.v(TAG, DIALOG_INITIAL_MSG);

		activity = cordova.getActivity();
	}

	// Deals with the calls from CordovaPlugin i.e From JS. Based on the action
	// received, we call the
	// process functions.
	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
		super.execute(action, args, callbackContext);


		// Intialize the URL for the webview. Post that just open the dialog.
		JSONObject options = args.getJSONObject(0);
		// args must hold a JSON object at index 0 for every action, or getJSONObject throws
		// JSONException.
		if (options.has("url")) {
			url = options.getString("url");
		}


		if (action.equals(DIALOG_ACTION)) {
		    // A final local copy keeps the URL read in this call, even if a later call changes the
		    // static field.
		    final String dialogUrl = url;
		    // The fragment must be created and shown on the UI thread, and execute does not run
		    // there.
		    activity.runOnUiThread( new Runnable(){
		        public void run(){
                    webviewDialogFragment = new WebviewDialogFragment();
                    webviewDialogFragment.setURL(dialogUrl);
                    webviewDialogFragment.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
		        }
		    });
		    return true;
		}

		// Returning false tells Cordova the action is unknown.
		return false;
	}

}
