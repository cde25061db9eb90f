// Stand-in for Google Play services' wearable CapabilityClient: answers from the watches a run
// paired (see Wearable.pairNode); the host is absent here.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    /** Every paired watch is reachable. */
    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        // The filter argument is ignored, unlike the real client, where FILTER_ALL also returns
        // unreachable nodes.
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : Wearable.NODES.values()) {
            if (node.capabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        TaskCompletionSource<CapabilityInfo> source = new TaskCompletionSource<>();
        source.setResult(new CapabilityInfo(nodes));
        return source.getTask();
    }

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }
}
