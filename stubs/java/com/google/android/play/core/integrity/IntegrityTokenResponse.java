// Stand-in for Play Core's IntegrityTokenResponse; the host is absent here.
package com.google.android.play.core.integrity;

public interface IntegrityTokenResponse {
    String token();
}
