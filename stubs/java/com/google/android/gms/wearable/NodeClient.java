// Stand-in for Google Play services' wearable NodeClient; the host is absent here.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        TaskCompletionSource<List<Node>> source = new TaskCompletionSource<>();
        source.setResult(new ArrayList<>(Wearable.NODES.values()));
        return source.getTask();
    }
}
