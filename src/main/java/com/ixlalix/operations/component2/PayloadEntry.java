/*
 * A BaseValue with a key and raw bytes, and no fields of its own.
 */
package com.ixlalix.operations.component2;

public class PayloadEntry extends BaseValue {

    public PayloadEntry(String key, byte[] value) {
        super(key, value);
    }

}
