package com.zalrinix.digx.mobile.android.plugins.fcm;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Lets other parts of the app consume FCM messages before FirebasePluginMessagingService handles
 * them. This app registers no such receiver, so every message goes on to the service.
 */
public class FirebasePluginMessageReceiverManager {

    public static boolean onMessageReceived(RemoteMessage remoteMessage) {
        return false;
    }
}
