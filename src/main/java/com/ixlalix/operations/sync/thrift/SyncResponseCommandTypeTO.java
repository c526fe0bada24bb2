package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: what a bundle, bundle file or business object command does.
 */
public enum SyncResponseCommandTypeTO {
  ADD(1),
  DELETE(2),
  NONE(3);

  public final int value;

  SyncResponseCommandTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static SyncResponseCommandTypeTO findByValue(int value) {
    switch (value) {
      case 1: return ADD;
      case 2: return DELETE;
      case 3: return NONE;
      default: return null;
    }
  }
}
