/*
 * Forwards each broadcast it receives to the MainActivity given at construction, which decides
 * whether to show an offline dialog.
 */
package com.zalrinix.digx.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private final MainActivity mainActivity;

	@SuppressWarnings("unused")
	public NetworkChangeReceiver() {

		// you should always use our custom constructor and pass your activity!
		this.mainActivity = null;

	}

	public NetworkChangeReceiver(MainActivity mainActivity) {

		this.mainActivity = mainActivity;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The no-argument constructor leaves the activity null, so such an instance ignores every
		// broadcast.
		if (mainActivity != null) {
			mainActivity.onNetworkChange(context, intent);
		}

	}
}
