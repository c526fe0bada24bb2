package com.google.firebase.heartbeat;

import com.google.android.gms.tasks.Task;

/** Provides heart beat headers. */
public interface HeartBeatHeaderProvider {
  /**
   * Resolves to the header value, which can be an empty string.
   */
  public Task<String> getHeartBeatsHeader();
}
