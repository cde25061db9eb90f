/*
 * Drives the OTP auto-verification plugin through the SMS retriever. Each listen call starts a
 * listener for a given code length and checks that the plugin first answers with NO_RESULT, which
 * leaves its callback open. The test then delivers an SMS or a timeout to the same activity and
 * reads the final result from that listener's own Calls recorder. Each listener must therefore be
 * started before the message meant for it is delivered.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the OTPAutoVerification plugin (npm package) reads the OTP from the SMS_RETRIEVED broadcast. */
@RunWith(RobolectricTestRunner.class)
public class OtpAutoVerificationTest {

    /**
     * The length goes into the JSON argument as a bare number, so 6 gives [{"length":6}]; idle()
     * runs the queued main-looper work before the status is checked.
     */
    private static Calls listen(MainActivity main, int length) throws Exception {
        Calls calls = new Calls();
        plugin(main, "OTPAutoVerification").execute("startOTPListener",
                new JSONArray("[{\"length\":" + length + "}]"), calls);
        idle();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), calls.last().getStatus());
        return calls;
    }

    @Test
    public void otpFromSmsReachesJsAndTimeoutIsReported() throws Exception {
        MainActivity main = mainActivity(new Intent());
        Calls six = listen(main, 6);
        // With a length of 6 the six-digit run must be picked out; the two-digit number later in
        // the text must not be.
        assertTrue(SmsRetriever.deliverSms(main, "<#> 482913 is your OTP for txn 77. FA+9qCX9VSu"));
        idle();
        assertEquals("482913", six.last().getStrMessage());

        Calls four = listen(main, 4);
        // The eleven-digit account number must not be taken for the four-digit code that a length
        // of 4 asks for.
        SmsRetriever.deliverSms(main, "Use 7261 to approve payment to acct 00123456789");
        idle();
        assertEquals("7261", four.last().getStrMessage());

        Calls late = listen(main, 6);
        // A timeout closes the listener with an ERROR status and the message TIMEOUT instead of a
        // code.
        assertTrue(SmsRetriever.timeOut(main));
        idle();
        assertEquals(PluginResult.Status.ERROR.ordinal(), late.last().getStatus());
        assertEquals("TIMEOUT", late.last().getStrMessage());
    }
}
