/*
 * Runs AndroidWearPlugin actions through Cordova execute and plays the watch side through
 * Wearable: pairing nodes, reading what the plugin sent and sending messages back from a watch. An
 * onConnect call keeps its callback, so the same Calls later receives the watch details and then
 * the registration result. Wearable keeps static state. It is reset after each test and also
 * mid-test to change the set of paired nodes.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static com.zalrinix.digx.mobile.TestSupport.idle;
import static com.zalrinix.digx.mobile.TestSupport.mainActivity;
import static com.zalrinix.digx.mobile.TestSupport.plugin;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.wearable.Wearable;
import com.zalrinix.digx.mobile.TestSupport.Calls;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J18: AndroidWearPlugin against the wear stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AndroidWearPluginTest {
    /**
     * The capability a paired node must list for onConnect to find the app; a node paired without
     * it gives APP_NOT_FOUND.
     */
    private static final String APP = "cordova_messaging_wear";
    private CordovaPlugin wear;

    @Before
    public void setUp() {
        wear = plugin(mainActivity(new Intent()), "AndroidWearPlugin");
    }

    @After
    public void tearDown() {
        Wearable.reset();
    }

    private Calls run(String action, String... args) throws Exception {
        Calls calls = new Calls();
        wear.execute(action, new JSONArray(args), calls);
        // Runs queued main-looper tasks, so results posted back by the plugin are in calls when
        // this returns.
        idle();
        return calls;
    }

    @Test
    public void onConnectNeedsOneWatchWithTheApp() throws Exception {
        // With no node paired, onConnect reports WATCH_NOT_CONNECTED.
        assertEquals("\"WATCH_NOT_CONNECTED\"", run("onConnect").lastMessage());
        Wearable.pairNode("watch-1", APP);
        Wearable.pairNode("watch-2", APP);
        assertEquals("\"MULTIPLE_WATCHES_CONNECTED\"", run("onConnect").lastMessage());
        // Clears both watches, so the next case has exactly one node, and that node lacks the app.
        Wearable.reset();
        Wearable.pairNode("watch-3");
        assertEquals("\"APP_NOT_FOUND\"", run("onConnect").lastMessage());
        // None of the three refused connects sent anything to a watch.
        assertEquals(0, Wearable.sentMessages().size());
        // Details the watch garbles are an error, not a result.
        Wearable.reset();
        Wearable.pairNode("watch-4", APP);
        Calls connect = run("onConnect");
        // A reply that is not JSON ends the open onConnect call with GENERIC_ERROR.
        Wearable.sendFromWatch("/sendWearDetailsToPhone", "not json".getBytes());
        idle();
        assertEquals("\"GENERIC_ERROR\"", connect.lastMessage());
    }

    @Test
    public void linkedWatchSendsDetailsRegistersAndGetsTokens() throws Exception {
        // A node listing the app among other capabilities still counts as the single watch with
        // the app.
        Wearable.pairNode("watch-9", APP, "other");
        Calls connect = run("onConnect");
        // The first message the plugin sends asks the watch for its details.
        assertEquals("/sendWearDetailsToPhone", Wearable.sentMessages().get(0).path);
        Wearable.sendFromWatch("/sendWearDetailsToPhone", "{\"model\":\"W5\"}".getBytes());
        idle();
        JSONObject details = new JSONObject(connect.lastMessage());
        assertEquals("W5", details.getString("model"));
        // nodeId is added from the node the reply came from, next to the watch's own fields.
        assertEquals("watch-9", details.getString("nodeId"));
        Wearable.sendFromWatch("/sendRegistrationConfirmationToPhone", new byte[0]);
        idle();
        assertEquals("\"REGISTRATION_COMPLETE\"", connect.lastMessage());

        run("sendTokens", "jwt-abc");
        run("sendSnapshotToken", "jwt-snap");
        List<Wearable.SentMessage> sent = Wearable.sentMessages();
        // Index 0 is the details request, so the two token messages follow at 1 and 2, both to the
        // linked node.
        assertEquals("watch-9 /sendJwtTokenToWearable jwt-abc", line(sent.get(1)));
        assertEquals("watch-9 /sendSnapshotJwtTokenToWearable jwt-snap", line(sent.get(2)));
    }

    private static String line(Wearable.SentMessage m) {
        return m.nodeId + " " + m.path + " " + new String(m.data);
    }
}
