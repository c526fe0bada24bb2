// Stand-in for Firebase's heartbeat consumer marker, which can't be had here: a component that wants heartbeats sent.
package com.google.firebase.heartbeat;

public interface HeartBeatAgent {}
