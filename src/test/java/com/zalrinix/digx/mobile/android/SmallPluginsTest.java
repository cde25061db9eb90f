/*
 * Calls the DeviceInfo, GoogleMaps and TelephoneNumber Cordova plugins of a Robolectric
 * MainActivity directly through execute. Callback results are collected in a Calls object, and the
 * last one is read. Before each call, device state is arranged through Robolectric shadows: the
 * secure Android ID, a maps activity with a geo intent filter, granted permissions, active
 * subscriptions and installed packages. A new MainActivity is built before each test. The
 * telephone test's steps depend on order, because permissions granted earlier stay granted for
 * later calls.
 */
package com.zalrinix.digx.mobile.android;

import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.TestSupport.Calls;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** J10 DeviceInfo, J11 GoogleMaps and J13 TelephoneNumber, called as the Cordova bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class SmallPluginsTest {
    /**
     * The per-test Robolectric application. Its shadows hold the permissions, packages and
     * subscriptions the plugins read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void start() {
        main = TestSupport.mainActivity(new Intent(app, MainActivity.class));
    }

    private Calls exec(String feature, String action, String args) throws Exception {
        // A new Calls for each execute, so last() reflects only this call.
        Calls calls = new Calls();
        plugin(main, feature).execute(action, new JSONArray(args), calls);
        return calls;
    }

    private String text(String feature, String action, String args) throws Exception {
        // Shorthand for the plain-string message of the last result of one call.
        return exec(feature, action, args).last().getStrMessage();
    }

    @Test
    public void secureDeviceIdIsAndroidId() throws Exception {
        // Two different IDs in a row show the value is read again on each call rather than kept
        // from the first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7e51b0d864");
        assertEquals("9f3c2a7e51b0d864", text("DeviceInfo", "getSecureDeviceId", "[]"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6789");
        assertEquals("0a1b2c3d4e5f6789", text("DeviceInfo", "getSecureDeviceId", "[]"));
    }

    @Test
    public void showOnMapOpensMapsAppOrReportsError() throws Exception {
        // The place is serialized to a string and nested under "data", so the plugin must parse
        // twice: the argument array, then the inner place JSON.
        String place = new JSONObject().put("address", "Main Street Branch").put("location", "12.97,77.59").toString();
        String args = new JSONArray().put(new JSONObject().put("data", place)).toString();
        // With activity checking on, startActivity fails when nothing resolves the intent. With no
        // maps app installed yet, the plugin reports its error text.
        shadowOf(app).checkActivities(true);
        String error = "Some error occurred while trying to open google maps";
        assertEquals(error, text("GoogleMaps", "showOnMap", args));
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers the maps activity and gives it a geo VIEW filter, so the intent now resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        // A successful open sends no plugin result, so last() is null.
        assertNull(exec("GoogleMaps", "showOnMap", args).last());
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Location "12.97,77.59" and address "Main Street Branch" give this URI, with the spaces
        // in the label encoded as %20.
        assertEquals("geo:0,0?q=12.97,77.59(Main%20Street%20Branch)", opened.getDataString());
        assertEquals("com.google.android.apps.maps", opened.getPackage());
        // Inner data that is not valid JSON ends in the same error message as a missing maps app.
        assertEquals(error, text("GoogleMaps", "showOnMap", "[{\"data\":\"{not json\"}]"));
    }

    @Test
    public void simsAndAppsWithPermissionsElseRequest() throws Exception {
        String[] perms = {Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
        // Nothing is granted yet, so has_permission reports false.
        assertEquals("false", exec("TelephoneNumber", "has_permission", "[]").lastMessage());
        Calls get = exec("TelephoneNumber", "get", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), get.last().getStatus());
        // The refused get asks for all three permissions in one request.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("Permission request initiated", text("TelephoneNumber", "request_permission", "[]"));
        // a SIM change without READ_PHONE_STATE asks for it through Cordova
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Runs the broadcast receiver on the main looper before the request it makes is checked.
        TestSupport.idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // one of the three still missing: asked again, no SIM read
        shadowOf(app).grantPermissions(perms[0], perms[1]);
        // Two of the three granted is still not enough; get keeps failing.
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("TelephoneNumber", "get", "[]").last().getStatus());
        shadowOf(app).grantPermissions(perms);
        assertEquals("true", exec("TelephoneNumber", "has_permission", "[]").lastMessage());
        // Three subscriptions in slots 0 to 2. The third has only a carrier name, with no MCC,
        // MNC, ICCID or number.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Aircel").setMcc("404")
                        .setMnc("41").setIccId("8991000900000000001").setNumber("+919800000001").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Vodaphone").setMcc("404")
                        .setMnc("20").setIccId("8991000900000000002").setNumber("+919800000002").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(2).setCarrierName("Carrier C").buildSubscriptionInfo());
        // One ordinary app and one flagged FLAG_SYSTEM. Only the ordinary app should appear, in
        // label:package form.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.example.wallet";
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = wallet.packageName;
        wallet.applicationInfo.nonLocalizedLabel = "Wallet";
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(wallet);
        shadowOf(app.getPackageManager()).installPackage(system);
        PluginResult result = exec("TelephoneNumber", "get", "[]").last();
        JSONObject info = new JSONObject(result.getMessage());
        // Key suffixes 1 to 3 follow the three subscriptions as given: the first's carrier name,
        // the second's number, the third's carrier name.
        assertEquals("Aircel", info.getString("simCarrierName1"));
        assertEquals("+919800000002", info.getString("mobNumber2"));
        assertEquals("Carrier C", info.getString("simCarrierName3"));
        // Only the start of the first SIM's serial is checked.
        assertTrue(info.getString("simSerialNumber1").startsWith("040441"));
        assertTrue(info.getString("packageList").contains("Wallet:com.example.wallet"));
        assertFalse(info.getString("packageList").contains("com.example.system"));
        // With all three granted, request_permission no longer starts a request.
        assertEquals("Permission already present", text("TelephoneNumber", "request_permission", "[]"));
        // no active SIM: the apps without SIM details
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        // With a null subscription list, get still succeeds, but carries no SIM keys.
        assertFalse(new JSONObject(exec("TelephoneNumber", "get", "[]").lastMessage()).has("simCarrierName1"));
    }
}
