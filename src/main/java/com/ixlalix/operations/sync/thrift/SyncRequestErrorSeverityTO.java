package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: severity of an uploaded client error; values equal component2.LogLevel codes.
 */
public enum SyncRequestErrorSeverityTO {
  DEBUG(1),
  INFO(2),
  WARNING(3),
  ERROR(4);

  public final int value;

  SyncRequestErrorSeverityTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static SyncRequestErrorSeverityTO findByValue(int value) {
    switch (value) {
      case 1: return DEBUG;
      case 2: return INFO;
      case 3: return WARNING;
      case 4: return ERROR;
      default: return null;
    }
  }
}
