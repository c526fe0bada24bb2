package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.Serializer;

/**
 * Named value entry.
 *
 * The raw bytes are deserialized into the held value.
 */
public abstract class BaseValue {
    protected String name;
    protected Object value;

    /**
     * The bytes are deserialized once, here. getValue returns that result and never reads the raw
     * bytes again.
     */
    public BaseValue(String name, byte[] data) {
        this.name = name;
        value = Serializer.deserialize(data);
    }

    public Object getValue() {
        return value;
    }

}
