package com.ixlalix.operations.sync.thrift;

/**
 * Thrift enum: operation of an uploaded client error; values equal component2.FileOperation codes.
 */
public enum MonitoringOperationsTO {
  CREATE(1),
  DELETE(2),
  EDIT(3),
  COPY(4),
  LOAD(5),
  UNKNOWN(6),
  EXECUTE(7),
  STORAGE(8);

  public final int value;

  MonitoringOperationsTO(int value) {
    this.value = value;
  }

  /** Returns null for a value this client does not know. */
  public static MonitoringOperationsTO findByValue(int value) {
    switch (value) {
      case 1: return CREATE;
      case 2: return DELETE;
      case 3: return EDIT;
      case 4: return COPY;
      case 5: return LOAD;
      case 6: return UNKNOWN;
      case 7: return EXECUTE;
      case 8: return STORAGE;
      default: return null;
    }
  }
}
