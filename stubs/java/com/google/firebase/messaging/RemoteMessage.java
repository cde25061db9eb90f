// Stand-in for Firebase Cloud Messaging's RemoteMessage: a run builds one as FCM delivers it (data,
// notification, message id, sender); FCM itself is absent here.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;
    private final String messageId;
    private final String from;

    private RemoteMessage(Builder b) {
        data = new HashMap<>(b.data);
        notification = b.notification;
        messageId = b.messageId;
        from = b.from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;
        private String messageId;
        private String from;

        /** to: the addressee (the app's registration token), which FCM does not pass on. */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        /** The sender, as FCM stamps it on delivery. */
        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        /** A notification payload, as FCM builds it from the message's "notification" part. */
        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
