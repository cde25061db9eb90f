/*
 * Runs LiveExperiencePlugin's startLiveExperience on its own thread, because execute blocks until
 * the session ends. The test then builds the LiveExperienceActivity it started and waits for the
 * thread to finish before reading the JSON result. The first session covers the camera and
 * microphone permission request. Later sessions in the same test reuse the granted permissions,
 * change the service outcome, or stop the bank. LiveExperienceService's outcome is static, so
 * teardown restores the default.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.bank;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.LiveExperienceActivity;
import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;
import com.zalrinix.digx.mobile.stubs.liveexperience.LiveExperienceService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24: LiveExperiencePlugin starts LiveExperienceActivity, whose session result reaches JS. */
@RunWith(RobolectricTestRunner.class)
public class LiveExperiencePluginTest {
    private BankServer bank;
    private MainActivity main;

    @After
    public void tearDown() {
        // Restores the static outcome, so a value set in one test does not reach the next.
        LiveExperienceService.setOutcome(LiveExperienceService.DEFAULT_OUTCOME);
        if (bank != null) bank.stop();
    }

    /** The bridge's thread runs execute, which waits there for the session's result. */
    private Thread exec(String args, Calls calls) throws Exception {
        LiveExperiencePlugin lx = plugin(main, "LiveExperiencePlugin");
        JSONArray json = new JSONArray(args);
        Thread bridge = new Thread(() -> lx.execute("startLiveExperience", json, calls));
        // Daemon, so a call that never returns cannot keep the test JVM alive.
        bridge.setDaemon(true);
        bridge.start();
        return bridge;
    }

    /** Runs the started LiveExperienceActivity until the bridge call returns; gives the JS result. */
    private JSONObject session(Thread bridge, Calls calls) throws Exception {
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveExperienceActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity runs the session, whose result lets the blocked execute return.
        LiveExperienceActivity activity = Robolectric.buildActivity(LiveExperienceActivity.class, started).setup().get();
        // The bridge thread ends only once execute has returned.
        await(() -> !bridge.isAlive());
        // The activity finishes itself once the session result is delivered.
        assertTrue(activity.isFinishing());
        return new JSONObject(calls.lastMessage());
    }

    @Test
    public void sessionsAfterPermissionsReportTheirOutcome() throws Exception {
        bank = bank();
        main = mainActivity(new Intent());
        Calls first = new Calls();
        Thread bridge = exec("[{\"applicationId\":\"A1\"}]", first);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The first call asks for both permissions in one request.
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked.requestedPermissions);
        // Takes the permission-dialog intent off the queue, so session's wait finds
        // LiveExperienceActivity next.
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        shadowOf((Application) app()).grantPermissions(CAMERA, RECORD_AUDIO);
        // Grant results of 0 mark both permissions as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        JSONObject result = session(bridge, first);
        assertEquals("Verified", result.getString("verificationResult"));
        // Only the reference's prefix is checked.
        assertTrue(result.getString("kycScanReference").startsWith("LX-lx-client-lx-user-"));
        // The plugin's argument array reaches the service unchanged.
        assertEquals("[{\"applicationId\":\"A1\"}]", LiveExperienceService.getLastSessionData());

        // A second session in the same run, permissions held: the outcome the service gives.
        LiveExperienceService.setOutcome("LIVE_VERIFICATION_FAILED");
        Calls second = new Calls();
        // Permissions are already held, so no request comes first. The service's failure outcome
        // is reported as Failed.
        assertEquals("Failed", session(exec("[{\"applicationId\":\"A2\"}]", second), second).getString("verificationResult"));

        // No access token (the bank is down): the session is refused and reported as an error.
        bank.stop();
        // Cleared so teardown does not stop the server a second time.
        bank = null;
        Calls third = new Calls();
        result = session(exec("[]", third), third);
        // With no token, the result has an empty reference and Error.
        assertEquals("{\"kycScanReference\":\"\",\"verificationResult\":\"Error\"}", result.toString());
    }

    @Test
    public void deniedPermissionDismissedEndsTheCallAsCancelled() throws Exception {
        main = mainActivity(new Intent());
        Calls calls = new Calls();
        Thread bridge = exec("[]", calls);
        await(() -> shadowOf(main).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // CAMERA is denied (-1) while RECORD_AUDIO is granted; one denial is enough to reach the
        // dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, 0});
        // Dismissing the dialog that follows the denial ends the blocked call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !bridge.isAlive());
        assertEquals("Cancelled", new JSONObject(calls.lastMessage()).getString("verificationResult"));
    }
}
