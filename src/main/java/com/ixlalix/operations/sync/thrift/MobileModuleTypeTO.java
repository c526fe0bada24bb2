package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: kind of a synced module; values equal component2.ModuleCategory codes.
 */
public enum MobileModuleTypeTO {
  MODULE(1),
  FLOW(2);

  public final int value;

  MobileModuleTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MobileModuleTypeTO findByValue(int value) {
    switch (value) {
      case 1: return MODULE;
      case 2: return FLOW;
      default: return null;
    }
  }
}
