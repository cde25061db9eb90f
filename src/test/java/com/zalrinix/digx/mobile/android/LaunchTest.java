/*
 * Checks how SplashActivity turns a launch intent into the page MainActivity loads. It covers the
 * launcher and empty intents, a URI_DATA extra, the scantopay action, deep links, the AR action
 * and the Play update check. Most cases go through launchedUrl, which takes the intent the splash
 * started, builds MainActivity from it and reads the WebView URL. The update state lives in
 * AppUpdateManagerFactory, which the tests set and the @After method resets.
 */
package com.zalrinix.digx.mobile.android;

import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.loadedUrl;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.android.widgets.ar.ARActivity;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The update settings are static; without this reset one test's offered update would hold the
     * next test's launch.
     */
    @After
    public void resetUpdate() {
        AppUpdateManagerFactory.reset();
    }

    private static SplashActivity splash(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        return splash;
    }

    /** Launches SplashActivity, follows it to MainActivity and gives the URL the WebView loaded. */
    private static String launchedUrl(Intent launch) {
        // getNextStartedActivity removes the intent; the next line throws NullPointerException if
        // the splash started nothing.
        Intent next = shadowOf(splash(launch)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return loadedUrl(mainActivity(next));
    }

    @Test
    public void launcherIntentEndsInMainActivityWithStartPage() {
        // A launcher intent gives the bare start page with no query.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals("file:///android_asset/www/index.html", launchedUrl(launch));
        // an explicit intent with no data, extras or action
        assertEquals("file:///android_asset/www/index.html", launchedUrl(new Intent()));
    }

    @Test
    public void uriDataScanToPayAndDeepLinkCarryTheirQuery() {
        // Only the query of URI_DATA is appended; the host and path of the extra are dropped,
        // giving ?module=transfers&id=7.
        assertEquals("file:///android_asset/www/index.html?module=transfers&id=7", launchedUrl(new Intent(Intent.ACTION_MAIN)
                .putExtra("URI_DATA", "https://bank.example/open?module=transfers&id=7")));
        // The scantopay action maps to a fixed query that opens the scan-qr component of the
        // payments module.
        assertEquals("file:///android_asset/www/index.html?homeComponent=scan-qr&homeModule=payments",
                launchedUrl(new Intent("android.intent.action.scantopay")));
        // a deep link without a query, or with an empty one, opens the plain start page
        assertEquals("file:///android_asset/www/index.html",
                launchedUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("zigbank://home"))));
        // The empty query after "?" yields no trailing "?" on the start page.
        assertEquals("file:///android_asset/www/index.html",
                launchedUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("zigbank://home?"))));
    }

    /** On an https server the intent SplashActivity prepared starts once Play Integrity (J3) passes. */
    @Test
    @Config(qualifiers = "mcc001")
    public void httpsLaunchCarriesDeepLinkAndArAction() throws Exception {
        // Under mcc001 the server URL is https, so the server is started over HTTPS on that port;
        // finally stops it on any failure.
        BankServer bank = TestSupport.bank();
        try {
            // The deep link's host and path (payments/pay) are dropped; only payee=JANE&amount=7
            // reaches the URL.
            SplashActivity link = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("zigbank://payments/pay?payee=JANE&amount=7")));
            // The start follows an answer on another thread, so await polls up to 200 times at 50
            // ms; peek leaves the intent queued for the next read.
            await(() -> shadowOf(link).peekNextStartedActivity() != null);
            assertEquals("file:///android_asset/www/index.html?payee=JANE&amount=7",
                    loadedUrl(mainActivity(shadowOf(link).getNextStartedActivity())));
            SplashActivity ar = splash(new Intent("android.intent.action.ar"));
            await(() -> shadowOf(ar).peekNextStartedActivity() != null);
            // The AR action goes to ARActivity instead of MainActivity.
            assertEquals(ARActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
        } finally {
            bank.stop();
        }
    }

    /** J4: an offered immediate update starts the update flow and holds the app; one not allowed, or a failed check, lets it go on. */
    @Test
    public void immediateUpdateStartsFlowInsteadOfMainActivity() {
        // The second argument allows an immediate update, so the splash must start the flow
        // instead of going on.
        AppUpdateManagerFactory.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, true);
        SplashActivity splash = splash(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, AppUpdateManagerFactory.flowsStarted());
        // The flow's activity carries a market: URI; this read removes it from the queue.
        assertEquals("market", shadowOf(splash).getNextStartedActivity().getData().getScheme());
        // Nothing else was started, so the app is held at the splash while the update flow runs.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The update is available but not allowed, so launch goes on to the start page.
        AppUpdateManagerFactory.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, false);
        assertEquals("file:///android_asset/www/index.html", launchedUrl(new Intent(Intent.ACTION_MAIN)));
        // Still 1: the count is cumulative and the disallowed update started no new flow.
        assertEquals(1, AppUpdateManagerFactory.flowsStarted());
        // With the store missing the update check fails, and the launch still reaches the start
        // page.
        AppUpdateManagerFactory.setStoreMissing(true);
        assertEquals("file:///android_asset/www/index.html", launchedUrl(new Intent(Intent.ACTION_MAIN)));
    }
}
