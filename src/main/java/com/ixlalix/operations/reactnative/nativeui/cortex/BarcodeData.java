package com.ixlalix.operations.reactnative.nativeui.cortex;

import androidx.annotation.NonNull;

/**
 * A barcode value and its type name, both fixed at construction. Neither is checked for null.
 */
public class BarcodeData {

  private String barcodeValue;

  private String barcodeType;


  public BarcodeData(final String value, final String type) {
    barcodeValue = value;
    barcodeType = type;
  }


  /**
   * Get the barcode type.
   *
   * @return The barcode type
   */
  public String getBarcodeType() {
    return barcodeType;
  }

  /**
   * Get the barcode value.
   *
   * @return The barcode value
   */
  public String getBarcodeValue() {
    return barcodeValue;
  }


  @NonNull
  @Override
  public String toString() {
    // The output includes the raw barcode value.
    return "BarcodeData=[barcodeValue=" + barcodeValue + ", barcodeType=" + barcodeType + "]";
  }
}
