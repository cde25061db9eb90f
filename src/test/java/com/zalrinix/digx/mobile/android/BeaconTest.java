/*
 * Runs under the mcc003 resource qualifier and checks the location-permission flow from the user's
 * side. A shared helper answers whatever MainActivity last asked for. A full grant must lead to a
 * second, wider request and then exactly one Bluetooth LE scan callback. A denial must show an
 * explanation dialog and register no scan.
 */
package com.zalrinix.digx.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalrinix.digx.mobile.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J8: with ALLOW_BEACON true, MainActivity asks for location, turns Bluetooth on and starts a beacon scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc003")
public class BeaconTest {
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /** Answers the activity's last permission request the way the user does. */
    private static String[] answer(MainActivity main, int result) {
        // Needs an earlier request; Robolectric returns null when none was made, and the next line
        // would throw.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, e.g. one COARSE request granted gives
        // results {0}.
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted in the shadow application before the callback, so permission checks made
            // inside onRequestPermissionsResult already see the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Returned so the caller can assert exactly which permissions were asked for in this
        // round.
        return request.requestedPermissions;
    }

    @Test
    public void grantedLocationStartsBeaconScan() {
        MainActivity main = TestSupport.mainActivity(new Intent(TestSupport.app(), MainActivity.class));
        BluetoothManager bluetooth = (BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE);
        // Bluetooth is already on right after setup, before any permission is answered.
        assertTrue(bluetooth.getAdapter().isEnabled());
        BluetoothLeScanner scanner = bluetooth.getAdapter().getBluetoothLeScanner();
        // The first request covers coarse location alone; granting it is what triggers the next
        // request.
        assertArrayEquals(new String[]{COARSE}, answer(main, PackageManager.PERMISSION_GRANTED));
        // The second request asks for coarse and background location together.
        assertArrayEquals(new String[]{COARSE, BACKGROUND}, answer(main, PackageManager.PERMISSION_GRANTED));
        // Exactly one scan callback is registered once both rounds are granted; a second scan
        // start would make this 2.
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
    }

    @Test
    public void deniedLocationExplainsAndStartsNoScan() {
        MainActivity main = TestSupport.mainActivity(new Intent(TestSupport.app(), MainActivity.class));
        // Denies the first request; only one round happens, so there is no background request to
        // answer.
        answer(main, PackageManager.PERMISSION_DENIED);
        TestSupport.idle();
        // Matched by message because other dialogs may also be shown; anyMatch fails the test if
        // none carries this text.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "You need to allow access to location permissions".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        BluetoothManager bluetooth = (BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE);
        // A denial must leave the scanner with no registered callback at all.
        assertTrue(shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
