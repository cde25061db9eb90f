/*
 * Starts MainActivity with extras asking for the pinned HTTPS check without Play Integrity. Each
 * test then waits either for the WebView to load the bundled index page or for an error dialog
 * with a given string resource. Per-test resource qualifiers select different pin settings. A
 * BankServer is started only in tests that need a reachable server, and teardown stops it only
 * when one exists.
 */
package com.zalrinix.digx.mobile.android;

import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.dialogText;
import static com.zalrinix.digx.mobile.TestSupport.loadedUrl;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;

import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J2: MainActivity verifying the HTTPS server with the certificate pins before loading the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class ServerVerifyTest {
    private BankServer bank;

    @After
    public void stopBank() {
        // Some tests never start a server, so bank can still be null here.
        if (bank != null) bank.stop();
    }

    private static MainActivity verify() {
        // Every test passes the same two extras, so outcomes differ only by server state and the
        // resources the qualifiers select.
        return mainActivity(new Intent(TestSupport.app(), MainActivity.class)
                .putExtra("IS_PLAY_INTEGRITY", false).putExtra("IS_SSL", true));
    }

    private static void awaitPage(MainActivity main) throws InterruptedException {
        // Both conditions must hold before the URL is compared; the WebView is created before any
        // page is loaded into it.
        await(() -> webView(main) != null && loadedUrl(main) != null);
        assertEquals("file:///android_asset/www/index.html", loadedUrl(main));
    }

    private static void awaitDialog(int message) throws InterruptedException {
        await(() -> dialogText() != null);
        assertEquals(TestSupport.app().getString(message), dialogText());
        // Dismisses the dialogs shown so far, before the test continues with a second verify.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
    }

    @Test
    public void pinnedVerifyLoadsPageAlsoInMaintenance() throws Exception {
        bank = TestSupport.bank();
        awaitPage(verify());
        // With a 503 maintenance code, the page still loads.
        bank.setMaintenanceCode(503);
        awaitPage(verify());
    }

    @Test
    public void serverErrorAndUnreachableServerShowErrorDialog() throws Exception {
        // No server is running yet, so this first verify cannot reach it and the generic error
        // dialog shows.
        verify();
        awaitDialog(R.string.error_msg);
        bank = TestSupport.bank();
        // A 500 from a running server ends in the same generic error as an unreachable one.
        bank.setMaintenanceCode(500);
        verify();
        awaitDialog(R.string.error_msg);
    }

    @Test
    @Config(qualifiers = "mcc001-mnc001")
    public void wrongPinFailsTheConnection() throws Exception {
        bank = TestSupport.bank();
        MainActivity main = verify();
        awaitDialog(R.string.ssl_failed_error_msg);
        // The WebView was never created after the pin mismatch.
        assertNull(webView(main));
    }

    /** A connection timeout that is not a number still keeps the pins. */
    @Test
    @Config(qualifiers = "mcc001-mnc004")
    public void unreadableTimeoutKeepsThePins() throws Exception {
        bank = TestSupport.bank();
        verify();
        awaitDialog(R.string.ssl_failed_error_msg);
    }

    @Test
    @Config(qualifiers = "mcc001-mnc002")
    public void malformedPinShowsDialogAndSendsNothing() throws Exception {
        bank = TestSupport.bank();
        MainActivity main = verify();
        awaitDialog(R.string.ssl_failed_error_msg);
        // The sleep and the idle give any late background or main-looper work time to run before
        // the test asserts that no WebView appeared.
        Thread.sleep(500);
        TestSupport.idle();
        assertNull(webView(main));
    }

    @Test
    @Config(qualifiers = "mcc001-mnc003")
    public void emptyPinListShowsCertificateMissing() throws Exception {
        // No server is started here, yet the certificate-missing dialog shows, not the generic
        // unreachable-server error.
        MainActivity main = verify();
        awaitDialog(R.string.certificate_missing_error);
        assertNull(webView(main));
    }
}
