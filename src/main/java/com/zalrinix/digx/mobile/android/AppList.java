package com.zalrinix.digx.mobile.android;

/**
 * An installed application: its label and its package name.
 */
public class AppList {
    private final String appName;
    private final String packageName;

    public AppList(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // For example "Notes:org.sample.notes".
        return appName + ":" + packageName;
    }
}
