/*
 * Builds a PushMessage from an Intent's extras, returning null unless the extras carry a sent
 * time, an app id and at least one other data entry.
 */
package com.ixlalix.operations.utils;

import android.content.Intent;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.g0;
import com.ixlalix.operations.component2.PushMessage;

import java.util.Map;

public class PushMessageParser {

    public static final PushMessage parsePushMessage(Intent intent) {

        PushMessage pushMessage = null;

        if (intent != null
                && intent.getExtras() != null) {

            ArrayMap<String,String> data = g0.a.a(intent.getExtras());
            Long sentTime = null;
            // The sent time is read straight from the extras and must be stored as a Long; any
            // other type makes the cast throw ClassCastException.
            for (String key : intent.getExtras().keySet()) {
                if (key.equals("google.sent_time")) {
                    sentTime = (Long) intent.getExtras().get("google.sent_time");
                }
            }
            if (sentTime == null) {
                // not a push message
                return pushMessage;
            }

            Map<String, String> pushData = new ArrayMap<>();
            Integer appId = null;
            for (Map.Entry<String,String> entry : data.entrySet()) {

                // "#appid" becomes the app id and "#user" is dropped, so neither lands in the
                // payload; a non-numeric app id makes Integer.valueOf throw NumberFormatException.
                if (entry.getKey().equals("#appid")) {
                    appId = Integer.valueOf(entry.getValue());
                    continue;
                }

                // skip the user entry
                if (entry.getKey().equals("#user")) {
                    continue;
                }

                pushData.put(entry.getKey(), entry.getValue());

            }
            if (appId != null && !pushData.isEmpty()) {
                pushMessage = new PushMessage(appId, sentTime, null, null, pushData);
            }
        }
        return pushMessage;
    }
}
