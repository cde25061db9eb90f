// Stand-in for Google Play services' wearable MessageClient: a message reaches a paired watch
// (recorded, see Wearable.sentMessages) or fails for any other node id; the host is absent here.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        if (nodeId != null && Wearable.NODES.containsKey(nodeId)) {
            Wearable.SENT.add(new Wearable.SentMessage(nodeId, path, data));
            source.setResult(Wearable.SENT.size());
        } else {
            // A plain Exception here, where the real client fails with an ApiException carrying
            // the status.
            source.setException(new Exception("TARGET_NODE_NOT_CONNECTED: " + nodeId));
        }
        return source.getTask();
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        if (!Wearable.LISTENERS.contains(listener)) {
            Wearable.LISTENERS.add(listener);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
