package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: kind of a synced bundle; values equal component2.BundleType codes.
 */
public enum MobileBundleTypeTO {
  BUNDLE(1),
  FLOWBUNDLE(2),
  ABSTRACTBUNDLE(3);

  public final int value;

  MobileBundleTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MobileBundleTypeTO findByValue(int value) {
    switch (value) {
      case 1: return BUNDLE;
      case 2: return FLOWBUNDLE;
      case 3: return ABSTRACTBUNDLE;
      default: return null;
    }
  }
}
