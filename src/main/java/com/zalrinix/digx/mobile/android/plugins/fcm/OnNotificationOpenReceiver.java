/*
 * Runs when a posted notification is tapped: it passes the tap's extras to
 * FirebasePlugin.sendPushPayload and brings the app's launch activity forward with the same
 * extras. The two store methods write strings under fixed keys in the default shared preferences;
 * onReceive does not call them.
 */
package com.zalrinix.digx.mobile.android.plugins.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class OnNotificationOpenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
        // activities above an existing instance of the launch activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = intent.getExtras();
        FirebasePlugin.sendPushPayload(extras, context);
        launchIntent.putExtras(extras);
        context.startActivity(launchIntent);
    }
    private final static String KEY_NAME_NOTIFY = "oob_token_data";

    private final static String ACTIONABLE_TRANSACTION_SUMMARY="actionable_data";

    /**
     * A new value overwrites any earlier one under actionable_data.
     */
    public void storeSummaryText(final String summaryText,Context context){
        Log.i("Summary Text", summaryText);
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(ACTIONABLE_TRANSACTION_SUMMARY,summaryText);
        edit.apply();
        edit.commit();
    }

    public void storePayload(final String broadcastPayload,Context context){
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(KEY_NAME_NOTIFY,broadcastPayload);
        edit.apply();
        edit.commit();
    }
}
