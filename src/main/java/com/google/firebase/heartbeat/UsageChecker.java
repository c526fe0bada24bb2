/*
 * Usage levels map to fixed integers 0 to 3 through getValue; getUsageLevel reports one level for
 * an agent.
 */
package com.google.firebase.heartbeat;

public interface UsageChecker {

  public enum UsageLevel {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);
    private final int value;

    private UsageLevel(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public UsageLevel getUsageLevel(String agent);
}
