// Stand-in for Play Core's InstallStatus codes; the host is absent here.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;
}
