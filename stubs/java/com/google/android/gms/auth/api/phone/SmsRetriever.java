// Stand-in for Google Play services' SmsRetriever (absent here): after startSmsRetriever a run
// delivers one SMS, or the time-out, by the SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";

    /**
     * Only deliverSms or timeOut ends a wait. Play services also ends the wait by itself after
     * five minutes.
     */
    static boolean waiting;

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    /** Delivers an SMS to a started retriever; false (nothing sent) when none is waiting. */
    public static boolean deliverSms(Context context, String message) {
        return send(context, CommonStatusCodes.SUCCESS, message);
    }

    /** Ends a started retriever's wait with the TIMEOUT status. */
    public static boolean timeOut(Context context) {
        return send(context, CommonStatusCodes.TIMEOUT, null);
    }

    private static synchronized boolean send(Context context, int statusCode, String message) {
        if (!waiting) {
            return false;
        }
        waiting = false;
        Intent intent = new Intent(SMS_RETRIEVED_ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS, new Status(statusCode));
        if (message != null) {
            intent.putExtra(EXTRA_SMS_MESSAGE, message);
        }
        context.sendBroadcast(intent);
        return true;
    }
}
