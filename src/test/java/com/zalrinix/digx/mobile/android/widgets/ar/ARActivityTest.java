/*
 * Drives ARActivity, which reads card numbers from camera frames through text recognition and
 * shows the linked account's number, balance currency, recent transactions and a pie chart, all
 * fetched from a BankServer. see sets the text the recognizer will report and pushes one preview
 * frame through the camera, which is reached by reflection. For a linked card a tap opens the
 * account snapshot page through SplashActivity; for an unlinked card the fields show dashes and a
 * tap opens nothing. Without snapshot registration, a dialog sends the user to the registration
 * page. Logins and the placed text are reset after each test.
 */
package com.zalrinix.digx.mobile.android.widgets.ar;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.bank;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.resetLogins;
import static com.zalrinix.digx.mobile.TestSupport.storeSnapshotToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.mlkit.vision.text.TextRecognition;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.SplashActivity;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    private BankServer bank;

    @Before
    public void startBank() throws Exception {
        resetLogins();
        bank = bank();
    }

    @After
    public void stopBank() {
        bank.stop();
        resetLogins();
        // Clearing the placed text keeps recognised text from one test out of the next.
        TextRecognition.placeText(null);
    }

    private static Camera camera(ARActivity ar) {
        // The camera sits in the activity's cameraSource field, which itself holds a camera field;
        // both are read by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ar, "cameraSource"), "camera");
    }

    /** Puts the text in front of the camera and delivers one preview frame. */
    private static void see(ARActivity ar, String text) {
        TextRecognition.placeText(text);
        // 640 * 480 * 3 / 2 is 460800 bytes, one and a half bytes per pixel for a 640 by 480
        // frame.
        shadowOf(camera(ar)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle();
    }

    private static String text(ARActivity ar, int id) {
        return ((TextView) ar.findViewById(id)).getText().toString();
    }

    /**
     * Also asserts that the page is opened through SplashActivity, then returns its URI_DATA.
     */
    private static String openedPage(ARActivity ar) {
        Intent next = shadowOf(ar).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("URI_DATA");
    }

    @Test
    public void recognisedCardShowsItsAccountAndTapOpensSnapshot() throws Exception {
        assertTrue(storeSnapshotToken(bank.token("ALICE01")));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("account_snapshot_status", "REGISTERED").commit();
        // The camera permission is granted before the activity starts, so no permission request is
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The ar action makes SplashActivity start ARActivity, which is built from the intent the
        // splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent("android.intent.action.ar")).setup().get();
        idle();
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // A running preview shows that the camera opened.
        assertTrue(shadowOf(camera(ar)).isPreviewing());

        see(ar, "DEBIT\n5500 1111 2222 4417\nVALID THRU 12/29"); // another user's card
        // A card that matches none of this user's accounts shows dashes in both the account number
        // and the balance.
        await(() -> text(ar, R.id.accNoTxtVw).equals("------"));
        assertEquals("------", text(ar, R.id.balanceTxtVw));

        // This card is linked to the logged-in user; its details load later, so the test waits for
        // the list adapter.
        see(ar, "4111 2222 3333 3801");
        ListView list = ar.findViewById(R.id.listVw);
        await(() -> list.getAdapter() != null);
        assertEquals("xxxxxxxx1001", text(ar, R.id.accNoTxtVw));
        // The balance field shows only the currency code.
        assertEquals("USD", text(ar, R.id.balanceTxtVw));
        assertEquals(View.GONE, ar.findViewById(R.id.noRecentTxnNoteAr).getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Coffee Corner", ((TextView) newest.findViewById(R.id.txnDescriptionTxtVw)).getText().toString());
        assertEquals("USD 4.8", ((TextView) newest.findViewById(R.id.amountTxtVw)).getText().toString());
        // The pie chart's first child must be a MyGraphview.
        assertTrue(((ViewGroup) ar.findViewById(R.id.piechart)).getChildAt(0) instanceof MyGraphview);

        ar.findViewById(R.id.aractivity).performClick();
        // Tapping the root view opens the account snapshot page.
        assertTrue(openedPage(ar).endsWith("/index.html?homeComponent=account-snapshot&homeModule=accounts"));

        see(ar, "5500 1111 2222 4417"); // an unlinked card after the linked one: no details, no redirect
        await(() -> text(ar, R.id.accNoTxtVw).equals("------"));
        ar.findViewById(R.id.aractivity).performClick();
        // After an unlinked card, the tap starts no activity.
        assertNull(shadowOf(ar).getNextStartedActivity());
    }

    @Test
    public void cardWithoutSnapshotRegistrationAsksToRegister() {
        // Built with no intent and without the camera permission, so the activity first requests
        // CAMERA.
        ARActivity ar = Robolectric.buildActivity(ARActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(ar).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the intent started for the permission request, so openedPage later sees the
        // page intent.
        shadowOf(ar).getNextStartedActivity(); // the permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission and reports it back to the activity as if the user had allowed it.
        ar.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // No snapshot token or status is stored, so a recognised card raises the
        // snapshot_not_enable dialog, and its positive button opens the registration page.
        see(ar, "4111 2222 3333 3801");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.snapshot_not_enable), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(openedPage(ar).endsWith("/index.html?homeComponent=account-snapshot-registration&homeModule=accounts"));
    }
}
