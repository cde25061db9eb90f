package com.zalrinix.digx.mobile.android.plugins.fcm;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Lets other parts of the app consume FCM messages before FirebasePluginMessagingService handles
 * them. A receiver returns true when it has handled the message.
 */
public class FirebasePluginMessageReceiverManager {

    private static final List<Predicate<RemoteMessage>> receivers = new CopyOnWriteArrayList<>();

    public static void register(Predicate<RemoteMessage> receiver) {
        receivers.add(receiver);
    }

    /**
     * Offers the message to every registered receiver; true when at least one handled it.
     */
    public static boolean onMessageReceived(RemoteMessage remoteMessage) {
        boolean handled = false;
        for (Predicate<RemoteMessage> receiver : receivers) {
            handled = receiver.test(remoteMessage) || handled;
        }
        return handled;
    }
}
