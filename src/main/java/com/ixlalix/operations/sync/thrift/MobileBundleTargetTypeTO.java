package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: how a target trigger picks a listener; values equal component2.TargetType codes.
 */
public enum MobileBundleTargetTypeTO {
  HIGHEST_PRIO(1),
  SEQUENTIAL(2),
  FAIL(3);

  public final int value;

  MobileBundleTargetTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MobileBundleTargetTypeTO findByValue(int value) {
    switch (value) {
      case 1: return HIGHEST_PRIO;
      case 2: return SEQUENTIAL;
      case 3: return FAIL;
      default: return null;
    }
  }
}
