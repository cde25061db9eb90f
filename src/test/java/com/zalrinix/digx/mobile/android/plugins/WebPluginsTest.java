/*
 * Exercises two plugins through their Cordova execute entry points. SafariController.show starts a
 * browser activity for a result and reports loaded and closed events over one kept callback.
 * DialogInit.openDialog shows a dialog fragment, found by its tag, whose WebView loads the given
 * URL. The browser activity is built from the intent the main activity started, and its result is
 * handed back to the main activity with receiveResult, so the plugin sees it. One test recreates
 * the activity to check that the dialog's URL survives.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.plugins.safari.WebviewActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J15 SafariController show (WebviewActivity) and J14 DialogInit openDialog. */
@RunWith(RobolectricTestRunner.class)
public class WebPluginsTest {
    /**
     * Rebuilt by setUp before each test; the recreation test replaces it with an activity built
     * through a controller.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = mainActivity(new Intent());
    }

    private static JSONArray url(String url) throws Exception {
        return new JSONArray("[{\"url\":\"" + url + "\"}]");
    }

    /** show: the browser opens; returns it with the started intent. */
    private WebviewActivity show(Calls calls, String url) throws Exception {
        // show must answer loaded at once with keepCallback set, because the later closed event
        // arrives on the same callback.
        assertTrue(plugin(main, "SafariController").execute("show", url(url), calls));
        assertEquals("{\"event\":\"loaded\"}", calls.lastMessage());
        assertTrue(calls.last().getKeepCallback());
        // The browser is built from the exact intent started for a result, so web.getIntent() is
        // the intent receiveResult needs later.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
    }

    @Test
    public void browserLoadsStopsAtZigbankRedirectAndReportsClosed() throws Exception {
        Calls calls = new Calls();
        WebviewActivity web = show(calls, "https://localhost/pay?id=7");
        WebView view = web.findViewById(R.id.webVw);
        assertEquals("https://localhost/pay?id=7", shadowOf(view).getLastLoadedUrl());
        // Only a URL that starts with zigbank ends the flow.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://localhost/back?to=zigbank://x", null);
        // The first URL only contains the custom scheme after its start, so the browser keeps
        // running.
        assertFalse(web.isFinishing());
        shadowOf(view).getWebViewClient().onPageStarted(view, "zigbank://paid?ref=42", null);
        assertTrue(web.isFinishing());
        // The URL that ended the flow is stored under redirectURL in the default shared
        // preferences.
        assertEquals("zigbank://paid?ref=42",
                PreferenceManager.getDefaultSharedPreferences(main).getString("redirectURL", null));
        // The browser's own result code is passed back, so a normal finish is what reports closed
        // here.
        shadowOf(main).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
        assertEquals("{\"event\":\"closed\"}", calls.lastMessage());

        // Left with back: "closed" too.
        Calls again = new Calls();
        WebviewActivity second = show(again, "https://localhost/other");
        // RESULT_CANCELED is fed in directly, without driving the second browser's pages at all.
        shadowOf(main).receiveResult(second.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("{\"event\":\"closed\"}", again.lastMessage());
    }

    /**
     * Runs the looper so the fragment transaction commits, then finds the fragment by its tag; its
     * dialog must be showing and its WebView must have loaded exactly the given URL.
     */
    private Dialog openDialog(String url) throws Exception {
        assertTrue(plugin(main, "DialogInit").execute("openDialog", url(url), new Calls()));
        idle();
        Dialog dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("Dialog Fragment for Twitter")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.wb_webview)).getLastLoadedUrl());
        return dialog;
    }

    @Test
    public void paymentDialogLoadsTheUrlAndCloses() throws Exception {
        Dialog first = openDialog("https://localhost/twitter/pay?amount=10");
        // The close button dismisses the dialog.
        first.findViewById(R.id.bt_close).performClick();
        assertFalse(first.isShowing());
        Dialog second = openDialog("https://localhost/twitter/pay?amount=25");
        // A second open builds a new dialog instead of reusing the dismissed one.
        assertNotSame(first, second);
        // Any other action is unknown to the plugin and opens nothing.
        int fragments = main.getFragmentManager().getFragments().size();
        CordovaPlugin dialogs = plugin(main, "DialogInit");
        // execute returns false for an action the plugin does not handle.
        assertFalse(dialogs.execute("closeDialog", url("https://localhost/x"), new Calls()));
        idle();
        assertEquals(fragments, main.getFragmentManager().getFragments().size());
    }

    @Test
    public void paymentDialogKeepsItsUrlWhenTheActivityIsRecreated() throws Exception {
        // An ActivityController is needed here because recreate() is reached only through it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        openDialog("https://localhost/twitter/pay?amount=40");
        // recreate tears the activity down and builds a new one; the fragment restored into it
        // must still load the same URL.
        main = controller.recreate().get();
        idle();
        Dialog dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("Dialog Fragment for Twitter")).getDialog();
        assertEquals("https://localhost/twitter/pay?amount=40",
                shadowOf((WebView) dialog.findViewById(R.id.wb_webview)).getLastLoadedUrl());
    }
}
