/*
 * Drives SplashActivity under Robolectric against a local BankServer. It checks three launch
 * outcomes: reaching MainActivity, a dialog with the server's text when it rejects the token, and
 * a mapped string resource when the integrity call fails. Tests choose between reusing a nonce and
 * fetching a fresh one by writing it to the "OBDX_PREF" shared preferences before launch. Each
 * test starts its own server. Teardown stops the server and clears the failure set on
 * IntegrityManagerFactory, so a failure mode set in one test cannot reach the next.
 */
package com.zalrinix.digx.mobile.android;

import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J3: SplashActivity on an https server URL checks the device with Play Integrity before MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class PlayIntegrityTest {
    private BankServer bank;

    @Before
    public void startBank() throws Exception {
        bank = TestSupport.bank();
    }

    @After
    public void reset() {
        bank.stop();
        // The failure is static, so without this reset it would carry into later tests in the same
        // process.
        IntegrityManagerFactory.setFailure(null);
    }

    private static SplashActivity launch() {
        // setup() takes the activity through create, start and resume, so the integrity check
        // starts here and finishes asynchronously; callers wait for its effect.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Stores a nonce as if fetched secondsAgo. */
    private static void storeNonce(String nonce, long secondsAgo) {
        // commit() writes synchronously, so the values are in place before the next launch reads
        // them. The time is in milliseconds: secondsAgo 10 stores now minus 10000.
        TestSupport.app().getSharedPreferences("OBDX_PREF", Context.MODE_PRIVATE).edit()
                .putString("play_integrity_token", nonce)
                .putLong("play_integrity_token_req_time", System.currentTimeMillis() - secondsAgo * 1000).commit();
    }

    private static void awaitMain(SplashActivity splash) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it and check its class.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifiedDeviceStartsMainActivity() throws Exception {
        // First launch, with no nonce stored yet.
        awaitMain(launch());
        // a stored nonce older than playIntegrityAPICallTime is replaced by a fresh one
        storeNonce("expired", RootCheckFlags.playIntegrityAPICallTime + 1);
        awaitMain(launch());
    }

    /** A nonce stored within playIntegrityAPICallTime is reused; this one the bank never issued. */
    @Test
    public void rejectedTokenShowsServerMessage() throws Exception {
        // Ten seconds is inside the reuse window, so this nonce is sent instead of a fresh one.
        storeNonce("unknown-to-bank", 10);
        SplashActivity splash = launch();
        await(() -> dialogText() != null);
        assertEquals("The device integrity token was not issued for this server's request", dialogText());
        // After the rejection, no activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void integrityFailureShowsMappedMessage() throws Exception {
        // Set before launch, because the integrity request is made during setup().
        IntegrityManagerFactory.setFailure("TOO_MANY_REQUESTS");
        launch();
        await(() -> dialogText() != null);
        assertEquals(TestSupport.app().getString(R.string.too_many_req_error), dialogText());
    }
}
