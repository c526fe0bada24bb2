package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: platform the client runs on.
 */
public enum MobilePlatformTypeTO {
  ANDROID(1);

  public final int value;

  MobilePlatformTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MobilePlatformTypeTO findByValue(int value) {
    switch (value) {
      case 1: return ANDROID;
      default: return null;
    }
  }
}
