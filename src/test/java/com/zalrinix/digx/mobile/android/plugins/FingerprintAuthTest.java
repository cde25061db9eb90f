/*
 * Starts FingerprintAuth's two actions on a Robolectric MainActivity and completes the system
 * biometric prompt through ShadowBiometricPrompt. Each outcome is then checked as it reaches the
 * Cordova callback: success, the negative button, and an error with its message. The biometric
 * manager is set to report that it can authenticate before any call. idle() runs after each show
 * and each prompt outcome, so the prompt exists before it is acted on and results are delivered
 * before they are read.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

/** J17: FingerprintAuth shows BiometricFragment; the system prompt's outcome reaches JS. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = mainActivity(new Intent());
        ShadowBiometricManager biometrics = Shadow.extract(main.getSystemService(BiometricManager.class));
        // Makes the manager report that it can authenticate, so the plugin goes on to show the
        // prompt.
        biometrics.setCanAuthenticate(true);
    }

    private Calls show(String action) throws Exception {
        Calls calls = new Calls();
        plugin(main, "FingerprintAuth").execute(action, new JSONArray(), calls);
        idle();
        return calls;
    }

    @Test
    public void successReachesJsForBothActions() throws Exception {
        // The action name is spelled as the plugin matches it.
        Calls dialogOnly = show("show_dialong_only");
        assertEquals("Biometric login", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(PluginResult.Status.OK.ordinal(), dialogOnly.last().getStatus());
        // show_dialong_only reports success as the string "OK".
        assertEquals("\"OK\"", dialogOnly.lastMessage());

        Calls login = show("authenticate");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(PluginResult.Status.OK.ordinal(), login.last().getStatus());
        // authenticate reports success as the JSON boolean true.
        assertEquals("true", login.last().getMessage());
    }

    @Test
    public void negativeButtonIsCancelledAndErrorsCarryTheirText() throws Exception {
        Calls cancel = show("authenticate");
        // The system prompt's negative button runs the listener the prompt was built with.
        Object button = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        idle();
        // The first result the call received is checked: an ERROR with the text "cancelled".
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancel.results.get(0).getStatus());
        assertEquals("cancelled", cancel.results.get(0).getStrMessage());

        Calls error = show("authenticate");
        // The lockout code's message is passed through unchanged as the error text.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.results.get(0).getStatus());
        assertEquals("Too many attempts", error.results.get(0).getStrMessage());
    }
}
