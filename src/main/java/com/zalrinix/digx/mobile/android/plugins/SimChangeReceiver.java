/*
 * Listens for SIM state change broadcasts and, on each one, prints the slot index and ICCID of
 * every active subscription to standard output. Without READ_PHONE_STATE it sends a
 * "REQUEST_SIM_PERMISSION" broadcast instead, leaving the request to whatever receives it. The
 * owner must call registerReceiver before events arrive and unregisterReceiver to stop them, both
 * acting on the constructor's context.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class SimChangeReceiver extends BroadcastReceiver {
    private SubscriptionManager mSubscriptionManager;
    private Context mContext;

    /**
     * The context and subscription manager are kept for registration and for each later refresh.
     */
    public SimChangeReceiver(Context context) {
        mContext = context;
        mSubscriptionManager = SubscriptionManager.from(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action, or a null action, are ignored.
        if (action != null && action.equals("android.intent.action.SIM_STATE_CHANGED")) {
            System.out.println("Sim card change activity detected");
            refreshSimInformation();
        }
    }

    private void refreshSimInformation() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("REQUEST_SIM_PERMISSION");
            mContext.sendBroadcast(intent);
        } else {
            List<SubscriptionInfo> subscriptionInfos = mSubscriptionManager.getActiveSubscriptionInfoList();
            // The list can be null when no subscription is active, in which case nothing is
            // printed.
            if (subscriptionInfos != null) {
                for (SubscriptionInfo subInfo : subscriptionInfos) {
                    int slotIndex = subInfo.getSimSlotIndex();
                    String iccid = getUniqueIdentifier(subInfo);
                    System.out.println("SIM_INFO >>> Slot " + slotIndex + ": " + iccid);
                }
            }
        }
    }

    private String getUniqueIdentifier(SubscriptionInfo subInfo) {
        return subInfo.getIccId(); // ICCID of the subscription
    }

    public void registerReceiver() {
        // From Android 13 the registration call takes an export flag, and this receiver is
        // registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"), Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(this, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        }
    }

    /**
     * Unregistering a receiver that was never registered makes the platform throw
     * IllegalArgumentException.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(this);
    }
}
