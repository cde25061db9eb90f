/*
 * Implemented by the activity passed to the update helper, which calls onAppUpdate when the app
 * may continue past the update check.
 */
package com.zalrinix.digx.mobile.android;

public interface IAppUpdateListner {
	void onAppUpdate();
}
