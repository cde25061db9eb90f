// Stand-in for Google Play services' Wearable and the watch beyond it (absent here): a run pairs
// watches or none, records what reaches them and sends messages back.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wearable {
    public static final Api API = new Api();

    static final Map<String, Node> NODES = new LinkedHashMap<>();
    static final List<MessageClient.OnMessageReceivedListener> LISTENERS = new ArrayList<>();
    static final List<SentMessage> SENT = new ArrayList<>();

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    /** Pairs a watch whose apps advertise the given capabilities. */
    public static void pairNode(String nodeId, String... capabilities) {
        NODES.put(nodeId, new Node(nodeId, new HashSet<>(Arrays.asList(capabilities))));
    }

    /** Unpairs every watch and forgets listeners and sent messages. */
    public static void reset() {
        NODES.clear();
        LISTENERS.clear();
        SENT.clear();
    }

    /** The messages delivered to paired watches, oldest first. */
    public static List<SentMessage> sentMessages() {
        return new ArrayList<>(SENT);
    }

    /** The watch sends a message to the phone's listeners (on the main looper). */
    public static void sendFromWatch(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        Handler main = new Handler(Looper.getMainLooper());
        for (MessageClient.OnMessageReceivedListener l : new ArrayList<>(LISTENERS)) {
            main.post(() -> l.onMessageReceived(event));
        }
    }

    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
