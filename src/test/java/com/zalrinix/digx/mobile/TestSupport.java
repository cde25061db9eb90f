package com.zalrinix.digx.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.obdxcore.infra.NonOAMLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.OAMLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.OAuthLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.OBDXTokenLoginController;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the bank stand-in on the port the app's settings name, the Cordova bridge, waiting. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the bank stand-in where KEY_SERVER_URL points (HTTPS for an https URL). */
    public static BankServer bank() throws Exception {
        // The scheme and port both come from this one setting.
        Uri url = Uri.parse(app().getString(R.string.KEY_SERVER_URL));
        // Uri.getPort gives -1 when the URL names no port.
        return "https".equals(url.getScheme()) ? BankServer.startHttps(url.getPort()) : BankServer.start(url.getPort());
    }

    /** Drops the obdxcore login controllers (singletons: session, nonces, queue) so none outlives its bank stand-in. */
    public static void resetLogins() {
        // All four are reset, whichever one the last test used.
        for (Class<?> c : new Class<?>[]{NonOAMLoginController.class, OAuthLoginController.class, OAMLoginController.class,
                OBDXTokenLoginController.class}) {
            Object login = ReflectionHelpers.getStaticField(c, "uniqueInstance");
            // The old queue is stopped before its owner is dropped, so its threads do not deliver
            // into the next test.
            if (login != null) ((RequestQueue) ReflectionHelpers.getField(login, "queue")).stop();
            // Cleared even when it was already null, so each class ends with no instance.
            ReflectionHelpers.setStaticField(c, "uniqueInstance", null);
        }
    }

    /** Stores a snapshot login token as the app does (PinPatternAuth encryptSnapshot under PIN "SNAPSHOT"); true on success. */
    public static boolean storeSnapshotToken(String token) throws Exception {
        // The key store provider must be in place before encryptSnapshot runs.
        com.zalrinix.digx.mobile.stubs.keystore.AndroidKeyStoreProvider.install();
        Calls calls = new Calls();
        plugin(mainActivity(new Intent(app(), MainActivity.class)), "PinPatternAuth").execute("encryptSnapshot",
                new org.json.JSONArray().put(new org.json.JSONObject().put("pin", "SNAPSHOT").put("password", token)), calls);
        // PluginResult keeps its status as an int, hence the ordinal. If the plugin sent nothing,
        // last() is null and this throws.
        return calls.last().getStatus() == PluginResult.Status.OK.ordinal();
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper. It does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the network come on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms each, so about 10 s before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // One more pass after the loop, so work posted during the final check has run before the
        // assert.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static MainActivity mainActivity(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    public static CordovaWebView webView(MainActivity main) {
        // Read by reflection, so renaming appView in MainActivity breaks this at run time.
        return ReflectionHelpers.getField(main, "appView");
    }

    public static String loadedUrl(MainActivity main) {
        // The last URL given to the WebView to load. Null if nothing was loaded.
        return shadowOf((WebView) webView(main).getView()).getLastLoadedUrl();
    }

    /** The plugin that config.xml registers under this feature name, as the bridge finds it. */
    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(MainActivity main, String feature) {
        // Unchecked: a wrong T only fails where the caller uses the result. Null if no plugin has
        // that name.
        return (T) webView(main).getPluginManager().getPlugin(feature);
    }

    /** The text of the error dialog on screen (CustomErrorDialog's errorMsgTxtVw). */
    public static String dialogText() {
        // newest first: Cordova's own load-timeout AlertDialog (its 20 s timer has no page-finished
        // signal under Robolectric) may come later, even from an earlier test's activity
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back to the oldest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Only dialogs still showing that hold errorMsgTxtVw count, so platform dialogs and
            // dismissed ones are skipped.
            TextView text = shown.get(i).isShowing() ? shown.get(i).findViewById(R.id.errorMsgTxtVw) : null;
            if (text != null) return text.getText().toString();
        }
        // Null when no such dialog is showing.
        return null;
    }

    /** A CallbackContext that keeps what the plugin sends to JS. */
    public static class Calls extends CallbackContext {
        /**
         * Kept in the order sent. A plugin that keeps its callback can add several.
         */
        public final List<PluginResult> results = new ArrayList<>();

        public Calls() {
            // The web view is null. sendPluginResult is overridden below, so it is never used.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult last() {
            // Null before the first result.
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        public String lastMessage() {
            return last() == null ? null : last().getMessage();
        }
    }
}
