/*
 * Checks KeystoreHelper on top of the AndroidKeyStoreProvider installed before each test, and
 * deletes all stored entries after each test. One test round-trips values under the alias 1357 and
 * shows that deleteAll also empties the OBDX_PREF preferences. The other stores snapshot tokens
 * through TestSupport and reads them back with decryptSnapShotJWT under the SNAPSHOT alias.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.storeSnapshotToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrinix.digx.mobile.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeystoreHelperTest {
    @Before
    public void installKeystore() {
        AndroidKeyStoreProvider.install();
    }

    @After
    public void clearKeystore() {
        KeystoreHelper.deleteAll(app());
    }

    @Test
    public void encryptDecryptAndDeleteAll() {
        // The non-ASCII character checks that the text encoding survives the round trip.
        assertTrue(KeystoreHelper.encrypt("1357", "long-term-token ü", "token", app()));
        assertTrue(KeystoreHelper.encrypt("1357", "", "empty", app())); // stored as IV and tag only
        assertEquals("long-term-token ü", KeystoreHelper.decrypt("1357", "token", app()));
        assertEquals("", KeystoreHelper.decrypt("1357", "empty", app()));
        assertNull(KeystoreHelper.decrypt("2468", "token", app())); // no key under another alias

        // After deleteAll both the key and the stored values are gone, so decrypt gives null.
        assertTrue(KeystoreHelper.deleteAll(app()));
        assertNull(KeystoreHelper.decrypt("1357", "token", app()));
        assertTrue(app().getSharedPreferences("OBDX_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void readsTheSnapshotTokenTheVaultStored() throws Exception {
        String key = app().getPackageName() + "JWTSnapshotToken";
        // The second token is stored over the first, so each pass must read back its own token.
        for (String token : new String[]{"eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJBTElDRTAxIn0.c2ln", "second-token"}) {
            assertTrue(storeSnapshotToken(token));
            assertEquals(token, KeystoreHelper.decryptSnapShotJWT("SNAPSHOT", key, app()));
        }
        assertNull(KeystoreHelper.decryptSnapShotJWT("0000", key, app())); // wrong PIN
    }
}
