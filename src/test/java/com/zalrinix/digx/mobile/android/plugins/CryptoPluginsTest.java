/*
 * Calls AesEncryptionPlugin and PinPatternAuth through execute with a single argument, as the
 * Cordova bridge would. An AndroidKeyStore provider is installed first for their key operations.
 * The AES test seals and opens strings and feeds in text that was never sealed. The PIN test
 * stores three values under PINs, reads them back, rejects a wrong PIN, deletes everything and
 * stores again.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.stubs.keystore.AndroidKeyStoreProvider;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9 AesEncryptionPlugin and J12 PinPatternAuth, called as the Cordova bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class CryptoPluginsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Installed before MainActivity is built, ahead of any plugin call.
        AndroidKeyStoreProvider.install();
        main = mainActivity(new Intent());
    }

    private PluginResult call(String feature, String action, Object arg) throws Exception {
        Calls calls = new Calls();
        plugin(main, feature).execute(action, new JSONArray().put(arg), calls);
        // Only the last callback result is returned; earlier ones from the same call are dropped.
        return calls.last();
    }

    @Test
    public void aesRoundTripsAndTamperedTextGivesError() throws Exception {
        // The second string has a comma and a euro sign, so the round trip also covers non-ASCII
        // text.
        for (String x : new String[]{"{\"userId\":\"jdoe\",\"pin\":\"1234\"}", "Zahlung 12,50 \u20ac"}) {
            String sealed = call("AesEncryptionPlugin", "encryptObject", x).getStrMessage();
            assertNotEquals(x, sealed);
            assertEquals(x, call("AesEncryptionPlugin", "decryptObject", sealed).getStrMessage());
        }
        // Text that was never sealed gives an ERROR status, not an exception.
        PluginResult bad = call("AesEncryptionPlugin", "decryptObject", "[1, 2, 3]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
    }

    private JSONObject vault(String action, String pin, String password) throws Exception {
        PluginResult r = call("PinPatternAuth", action, new JSONObject().put("pin", pin).put("password", password));
        return new JSONObject(r.getMessage());
    }

    @Test
    public void pinVaultRoundTripsRejectsWrongPinAndDeletes() throws Exception {
        vault("encryptToken", "1234", "jwt-token");
        vault("encryptOwner", "1234", "jdoe");
        // The snapshot uses a different PIN from the token and owner, so each value is tied to its
        // own PIN.
        vault("encryptSnapshot", "2580", "jwt-snapshot");
        assertEquals("jwt-token", vault("decryptToken", "1234", null).getString("password"));
        assertEquals("jdoe", vault("decryptOwner", "1234", null).getString("password"));
        assertEquals("jwt-snapshot", vault("decryptSnapshot", "2580", null).getString("password"));
        // A wrong PIN gives a JSON object with an "error" field instead of "password".
        assertEquals("Invalid Pin", vault("decryptToken", "9999", null).getString("error"));

        assertEquals(PluginResult.Status.OK.ordinal(), call("PinPatternAuth", "delete", null).getStatus());
        // After delete, even the PIN that stored the snapshot fails.
        assertEquals("Invalid Pin", vault("decryptSnapshot", "2580", null).getString("error"));
        // The vault still works after delete; the old value is gone.
        vault("encryptToken", "1234", "jwt-new");
        assertEquals("jwt-new", vault("decryptToken", "1234", null).getString("password"));
        // The owner was not stored again after delete, so this decrypt returns the bare "ERROR"
        // string rather than the JSON error object.
        assertEquals("\"ERROR\"", call("PinPatternAuth", "decryptOwner", new JSONObject().put("pin", "1234")).getMessage());
    }
}
