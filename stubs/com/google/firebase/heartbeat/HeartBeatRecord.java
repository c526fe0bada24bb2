// Stand-in for Firebase's stored heartbeat result, which can't be had here: one agent and the dates it was seen.
package com.google.firebase.heartbeat;

import java.util.List;

public final class HeartBeatRecord {
    private final String agent;
    private final List<String> dates;

    public HeartBeatRecord(String agent, List<String> dates) {
        this.agent = agent;
        this.dates = dates;
    }

    public String getAgent() {
        return agent;
    }

    public List<String> getDates() {
        return dates;
    }
}
