// Stand-in for the part of Firebase Cloud Messaging that PushMessageParser calls under its shrunk name g0 (message
// payload keys), which can't be had here: a.a(extras) keeps the sender's own string entries.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

public final class g0 {
    public static final class a {
        /** Every String extra except FCM's own: "google.*", "gcm.*", "from", "message_type", "collapse_key". */
        public static ArrayMap<String, String> a(Bundle extras) {
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            return data;
        }
    }
}
