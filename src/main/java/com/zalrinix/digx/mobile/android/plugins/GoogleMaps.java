/*
 * Opens the Google Maps app at a labelled location when called with action "showOnMap". The first
 * argument's "data" string is parsed as JSON for "address" and "location". These are built into a
 * geo URI and launched as a view intent, and any other action returns false.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMaps extends CordovaPlugin
{
	private static final String SHOW_ON_MAP = "showOnMap";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) 
	{
		if(action.equals(SHOW_ON_MAP))
		{
			try
			{
				JSONObject criteria = args.getJSONObject(0);
				String data = criteria.getString("data");
				
				// The "data" value is JSON text, so it is parsed a second time.
				JSONObject jsonObject = new JSONObject(data);
				String address = jsonObject.getString("address");
				String latlng = jsonObject.getString("location");

				// The 0,0 centre is overridden by the q search; the address in parentheses, encoded,
				// becomes the marker label.
				Uri mapCoordinatesUri = Uri.parse("geo:0,0?q=" + latlng+ "(" + Uri.encode(address) + ")");
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapCoordinatesUri);
				// With the package pinned, a missing Maps app makes startActivity throw, and the
				// catch reports that as an error.
				mapIntent.setPackage("com.google.android.apps.maps");
				cordova.getActivity().startActivity(mapIntent);

				return true;
			}
			catch(Exception exception)
			{
				callbackContext.error("Some error occurred while trying to open google maps");
				return false;
			}
		}
		else
			return false;
	}

}
