/*
 * Wraps a map of named ValueEntry objects and converts it to and from bytes by serializing a
 * HashMap of each name to that entry's own byte form.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.Serializer;

import java.util.HashMap;
import java.util.Map;

public class ValueMap {
    private final Map<String, ValueEntry> values;

    /**
     * Keeps the caller's map itself, so later changes to it show in getValues and toBytes.
     */
    public ValueMap(Map<String, ValueEntry> values) {
        this.values = values;
    }

    public ValueMap(byte[] bytes) {
        this.values = new HashMap<>();
        // The deserialized object must be a HashMap, or the cast fails.
        HashMap<String, byte[]> map = (HashMap<String, byte[]>) Serializer.deserialize(bytes);
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            values.put(entry.getKey(), new ValueEntry(entry.getValue()));
        }
    }

    public Map<String, ValueEntry> getValues() {
        return values;
    }

    public byte[] toBytes() {
        Map<String, byte[]> map = new HashMap<>();
        try {
            for (Map.Entry<String, ValueEntry> entry : values.entrySet()) {
                map.put(entry.getKey(), entry.getValue().toBytes());
            }
            return Serializer.serialize(map);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
