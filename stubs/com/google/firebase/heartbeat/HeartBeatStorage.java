// Stand-in for Firebase's heartbeat storage, which can't be had here: one heartbeat date (UTC) a day in
// SharedPreferences, kept under the agent that sent it, plus the date of the last global log.
package com.google.firebase.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class HeartBeatStorage {
    private static final String GLOBAL = "fire-global";
    private final SharedPreferences prefs;

    public HeartBeatStorage(Context context, String persistenceKey) {
        prefs = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The day is kept once: under this agent, moved from another agent if that one had it. */
    public synchronized void saveHeartBeat(long millis, String agent) {
        String date = day(millis);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof Set && !e.getKey().equals(agent) && ((Set<?>) e.getValue()).contains(date)) {
                Set<String> dates = new HashSet<>(prefs.getStringSet(e.getKey(), new HashSet<>()));
                dates.remove(date);
                if (dates.isEmpty()) editor.remove(e.getKey()); else editor.putStringSet(e.getKey(), dates);
            }
        }
        Set<String> dates = new HashSet<>(prefs.getStringSet(agent, new HashSet<>()));
        dates.add(date);
        editor.putStringSet(agent, dates).commit();
    }

    public synchronized List<HeartBeatRecord> getStoredRecords() {
        List<HeartBeatRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof Set) {
                records.add(new HeartBeatRecord(e.getKey(), new ArrayList<>(new TreeSet<>(prefs.getStringSet(e.getKey(), new HashSet<>())))));
            }
        }
        return records;
    }

    /** Drops every agent's dates; the last global log date stays. */
    public synchronized void clearRecords() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof Set) editor.remove(e.getKey());
        }
        editor.commit();
    }

    public synchronized boolean shouldLogGlobal(long millis) {
        return !day(millis).equals(prefs.getString(GLOBAL, null));
    }

    public synchronized void markGlobalLogged() {
        prefs.edit().putString(GLOBAL, day(System.currentTimeMillis())).commit();
    }
}
