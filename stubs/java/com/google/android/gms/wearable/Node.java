// Stand-in for Google Play services' wearable Node (a paired watch); the host is absent here.
package com.google.android.gms.wearable;

import java.util.Set;

public final class Node {
    private final String id;
    final Set<String> capabilities;

    Node(String id, Set<String> capabilities) {
        this.id = id;
        this.capabilities = capabilities;
    }

    public String getId() {
        return id;
    }
}
