/*
 * Covers how Helper.showErrorDialog shows an error and when the offline notice appears. dialogText
 * finds the custom dialog through its errorMsgTxtVw view and returns null when no showing dialog
 * has one, so null doubles as proof of dismissal. The mcc002 qualifier switches the run to
 * resources under which a platform AlertDialog is shown instead.
 */
package com.zalrinix.digx.mobile.android;

import static com.zalrinix.digx.mobile.TestSupport.dialogText;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.android.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J5 error dialogs and J6 the offline notice. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {
    @Test
    public void customErrorDialogShowsMessageAndOkDismisses() {
        // A plain Activity is enough; showErrorDialog needs only an activity to attach the dialog
        // to.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Helper.showErrorDialog(activity, "Transfer limit exceeded");
        idle();
        assertEquals("Transfer limit exceeded", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Null here means OK closed the dialog, since only a showing dialog's text is read.
        assertNull(dialogText());
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void platformDialogWhenCustomDialogDisabled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Helper.showErrorDialog(activity, "Session expired");
        idle();
        // Filtered by message because other dialogs may be listed; get() throws
        // NoSuchElementException when none matched, which fails the test.
        AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Session expired".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        // The title comes from the error_title string resource, not from the message passed in.
        assertEquals(activity.getString(R.string.error_title), shadowOf(alert).getTitle().toString());
    }

    @Test
    public void connectivityBroadcastShowsOfflineNoticeOnlyWithoutNetwork() {
        TestSupport.mainActivity(new Intent(TestSupport.app(), MainActivity.class));
        Context app = TestSupport.app();
        // With Robolectric's default active network the device counts as online, so this broadcast
        // must show nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(dialogText());
        // Clearing the active network info makes the device look offline to the receiver.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The custom NO_INTERNET_ACTION broadcast also reaches the receiver and, now offline,
        // shows the notice.
        app.sendBroadcast(new Intent("NO_INTERNET_ACTION"));
        idle();
        assertEquals(app.getString(R.string.offline_msg), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // A connectivity broadcast while still offline shows the notice again after the earlier
        // one was dismissed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(app.getString(R.string.offline_msg), dialogText());
    }
}
