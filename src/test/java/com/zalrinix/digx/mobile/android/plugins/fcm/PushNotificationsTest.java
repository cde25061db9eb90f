/*
 * Feeds FCM messages straight into FirebasePluginMessagingService.onMessageReceived and checks the
 * result: a system notification while no activity is resumed, and a direct JS callback while one
 * is. It also checks that notification taps launch SplashActivity with the message data, that OOB
 * approval actions answer a BankServer, and that a history of recent messages is stored.
 * FirebasePlugin and NotificationsDatabase keep static state, which setUp resets by reflection
 * before each test. The order of steps inside each test matters, because whether a message counts
 * as foreground or background follows the main activity's lifecycle.
 */
package com.zalrinix.digx.mobile.android.plugins.fcm;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static com.zalrinix.digx.mobile.TestSupport.await;
import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrinix.digx.mobile.TestSupport;
import com.zalrinix.digx.mobile.TestSupport.Calls;
import com.zalrinix.digx.mobile.android.MainActivity;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.SplashActivity;
import com.zalrinix.digx.mobile.stubs.bank.BankServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J19 push messages as FCM delivers them to FirebasePluginMessagingService; J16 the stored history. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    /**
     * Created fresh for each test; messages reach the app only through this instance.
     */
    private FirebasePluginMessagingService service;
    /**
     * Shadow of the notification manager, used to count and inspect the posted notifications.
     */
    private ShadowNotificationManager notifications;
    /**
     * Set only by startMain; it stays null in tests that never start the activity, which tearDown
     * checks.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // A fresh process: no activity yet, no JS callback, no database opened on an old context.
        ReflectionHelpers.setStaticField(FirebasePlugin.class, "inBackground", true);
        ReflectionHelpers.setStaticField(FirebasePlugin.class, "notificationCallbackContext", null);
        ReflectionHelpers.setStaticField(FirebasePlugin.class, "pendingPayload", null);
        ReflectionHelpers.setStaticField(NotificationsDatabase.class, "notificationsDatabase", null);
        service = Robolectric.buildService(FirebasePluginMessagingService.class).create().get();
        notifications = shadowOf(app().getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        // The activity is torn down first and the database singleton is closed after it, so no
        // open handle is carried into the next test.
        if (main != null) main.pause().stop().destroy();
        NotificationsDatabase db = ReflectionHelpers.getStaticField(NotificationsDatabase.class, "notificationsDatabase");
        if (db != null) db.close();
    }

    /**
     * Builds a message for a fixed token and sender; callers add notification or data fields, and
     * a null id is passed for the foreground case.
     */
    private static RemoteMessage.Builder message(String id) {
        return new RemoteMessage.Builder("app-token").setMessageId(id).setFrom("123456789012");
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs any work
     * it posted.
     */
    private MainActivity startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    @Test
    public void backgroundMessageNotifiesAndTapOpensAppWithPayloadForegroundMessageGoesToJs() throws Exception {
        // A background message with a notification payload and one data entry; its notification
        // goes to default_channel, which is shown to users as Notifications.
        service.onMessageReceived(message("m1").setNotification("Credit", "INR 500 credited").addData("accountId", "ACC1").build());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Notifications", app().getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getName());
        assertEquals("default_channel", n.getChannelId());
        assertEquals("INR 500 credited", n.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent stands for the tap; it must launch SplashActivity with the
        // message data as extras, here accountId=ACC1.
        n.contentIntent.send();
        idle();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("ACC1", launch.getStringExtra("accountId"));

        // The app starts; its JS registers the callback and gets the tapped payload.
        Calls js = new Calls();
        // The launch intent is handed to MainActivity; registering onNotificationOpen then
        // delivers the stored tap payload with tap set to true.
        plugin(startMain(launch), "FirebasePlugin").execute("onNotificationOpen", new JSONArray(), js);
        JSONObject tapped = new JSONObject(js.lastMessage());
        assertEquals("ACC1", tapped.getString("accountId"));
        assertTrue(tapped.getBoolean("tap"));

        // Foreground with the callback: no system notification, forwarded with tap=false.
        service.onMessageReceived(message(null).addData("title", "Debit").addData("text", "INR 20 debited").build());
        // The count stays at 1, which shows that no new system notification was posted.
        assertEquals(1, notifications.size());
        JSONObject fg = new JSONObject(js.lastMessage());
        assertEquals("Debit", fg.getString("title"));
        assertEquals("INR 20 debited", fg.getString("body"));
        assertTrue(!fg.getBoolean("tap") && js.last().getKeepCallback());

        // Back in the background: a system notification again, JS not called.
        main.pause();
        service.onMessageReceived(message("m3").addData("title", "Alert").addData("body", "Login from new device").build());
        assertEquals(2, notifications.size());
        // JS still has only its two results: the opened payload and the foreground message.
        assertEquals(2, js.results.size());
        // Its tap while the callback is registered reaches JS at once, with this message's own data.
        notifications.getAllNotifications().stream().filter(x -> x.extras.getString(Notification.EXTRA_TEXT)
                .startsWith("Login")).findFirst().get().contentIntent.send();
        idle();
        JSONObject tap = new JSONObject(js.lastMessage());
        // The tap on the newer notification carries that message's body, not the data of the first
        // message.
        assertTrue(tap.getBoolean("tap") && tap.getString("body").equals("Login from new device"));
    }

    @Test
    public void oobNotificationActionsAnswerTheBank() throws Exception {
        BankServer bank = TestSupport.bank();
        try {
            // Each row holds a reference number, a token and the bank outcome it should produce;
            // pass i presses action i, so action 0 accepts and action 1 rejects.
            String[][] cases = {{"OOB7001", "482913", "ACCEPTED"}, {"OOB7002", "118204", "REJECTED"}};
            for (int i = 0; i < 2; i++) {
                // The SUMMARY_TEXT JSON supplies the reference number and the alert details that
                // form the big text, e.g. "Approve request OOB7001\nAccount Id: ACC1\nAmount:
                // 250".
                String summary = "{\"referenceNumber\":\"" + cases[i][0] + "\",\"token\":\"" + cases[i][1]
                        + "\",\"alertDTOs\":{\"accountId\":\"ACC1\",\"amount\":{\"amount\":\"250\"}}}";
                service.onMessageReceived(message("o" + i).addData("category", "OOB").addData("title", "Approve login")
                        .addData("body", "Approve request").addData("SUMMARY_TEXT", summary).build());
                // Index 0 is this pass's notification, since the previous OOB notification was
                // removed when it was answered.
                Notification n = notifications.getNotification(0);
                assertEquals("Approve request " + cases[i][0] + "\nAccount Id: ACC1\nAmount: 250",
                        n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
                assertEquals("Reject", n.actions[1].title.toString());
                // A tap on the body opens the app and answers nothing.
                n.contentIntent.send();
                idle();
                // The body tap opens the app with category OOB and sends no outcome to the bank.
                assertEquals("OOB", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("category"));
                assertNull(bank.oobOutcome(cases[i][0]));
                // Pressing the action answers the bank away from the test thread, so await polls
                // until the bank records an outcome.
                n.actions[i].actionIntent.send();
                int at = i;
                await(() -> bank.oobOutcome(cases[at][0]) != null);
                assertEquals(cases[i][2], bank.oobOutcome(cases[i][0]));
                // Answering also removes the notification.
                assertEquals(0, notifications.size());
            }
            // oob messages are answered, not kept in the history.
            assertEquals("[]", NotificationsDatabase.getNotificationsDatabaseObject(app()).getAllNotifications());
            // With the bank down the answer is not sent, and the user is told.
            bank.stop();
            // An empty summary still yields a notification with actions; accepting it while the
            // server is stopped shows the error_msg toast, which is awaited because it appears
            // later.
            service.onMessageReceived(message("o2").addData("category", "OOB").addData("SUMMARY_TEXT", "{}").build());
            notifications.getNotification(0).actions[0].actionIntent.send();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app().getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping here as well keeps a failed assertion from leaving the server running.
            bank.stop();
        }
    }

    @Test
    public void historyKeepsTheLastTenOldestFirst() throws Exception {
        Calls js = new Calls();
        NotificationDatabasePlugin history = plugin(startMain(new Intent()), "NotificationDatabasePlugin");
        history.execute("fetchAllNotifications", new JSONArray(), js);
        // Before any message arrives, the history is the empty JSON array.
        assertEquals("[]", js.lastMessage());
        // Eleven messages are sent, one more than the history keeps.
        for (int i = 1; i <= 11; i++) {
            service.onMessageReceived(message("h" + i).setNotification("n" + i, "body " + i).build());
        }
        history.execute("fetchAllNotifications", new JSONArray(), js);
        JSONArray rows = new JSONArray(js.lastMessage());
        // Ten rows remain: n1 has been dropped, and the rows run oldest first, with n2 at index 0
        // and n11 at index 9.
        assertEquals(10, rows.length());
        assertEquals("n2", rows.getJSONObject(0).getString("title"));
        assertEquals("n11", rows.getJSONObject(9).getString("title"));
        assertEquals("body 11", rows.getJSONObject(9).getString("message"));
        // The time has two two-digit date parts and a four-digit year, a comma, then hours,
        // minutes and seconds of two digits each.
        assertTrue(rows.getJSONObject(9).getString("time").matches("\\d\\d/\\d\\d/\\d{4},\\d\\d:\\d\\d:\\d\\d"));
    }
}
