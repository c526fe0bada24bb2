package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: data type of a value entry or named field; values equal component2.DataType codes.
 */
public enum MobileDataTypeTO {
  INT(1),
  FLOAT(2),
  STRING(3),
  BOOLEAN(4),
  ANY(5),
  BLOB_BASE64(6);

  public final int value;

  MobileDataTypeTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MobileDataTypeTO findByValue(int value) {
    switch (value) {
      case 1: return INT;
      case 2: return FLOAT;
      case 3: return STRING;
      case 4: return BOOLEAN;
      case 5: return ANY;
      case 6: return BLOB_BASE64;
      default: return null;
    }
  }
}
