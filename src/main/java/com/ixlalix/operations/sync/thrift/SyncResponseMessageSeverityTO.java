package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: severity of a server message; values equal sync3.Severity codes.
 */
public enum SyncResponseMessageSeverityTO {
  INFO(0),
  ERROR(1);

  public final int value;

  SyncResponseMessageSeverityTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static SyncResponseMessageSeverityTO findByValue(int value) {
    switch (value) {
      case 0: return INFO;
      case 1: return ERROR;
      default: return null;
    }
  }
}
