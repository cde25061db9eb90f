/*
 * Static debug-log entry points that take a tag with either a message or a Throwable; both bodies
 * are empty.
 */
package com.zalrinix.digx.mobile.android.util;

public class OLog {
    public static void d(String tag, String message) {
    }

    public static void d(String tag, Throwable e) {
    }
}
