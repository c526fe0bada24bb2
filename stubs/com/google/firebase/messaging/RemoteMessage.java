// Stand-in for Firebase Cloud Messaging's RemoteMessage, which can't be had here: a message read from its FCM extras
// (data keys, "google.sent_time", "gcm.notification.title"/"gcm.notification.body").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

/**
 * Message read straight from its FCM extras Bundle.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        return g0.a.a(bundle);
    }

    public long getSentTime() {
        Object sent = bundle.get("google.sent_time");
        if (sent instanceof Long) return (Long) sent;
        if (sent instanceof String) {
            try {
                return Long.parseLong((String) sent);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * Carries only title and body, while Firebase's Notification also has icon, channel, image and
     * other fields.
     */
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
}
