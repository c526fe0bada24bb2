/*
 * Pairs a string key with an untyped value; callers must cast getValue to the type they expect.
 */
package com.ixlalix.operations.component2;

public class NamedValue {
    private Object value;
    private String key;

    public NamedValue(Object value, String key) {
        this.value = value;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
