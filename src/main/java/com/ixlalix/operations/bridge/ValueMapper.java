/*
 * Copies typed ValueEntry values out of a ValueMap into a React Native WritableMap. toWritableMap
 * walks the entries and hands each one to putValue, which picks the put method from the entry's
 * data type and the matching static extractor on ValueEntry.
 */
package com.ixlalix.operations.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;

import java.util.Map;

public class ValueMapper {

    /**
     * Does nothing when the key, the entry or the target map is null. An entry is left out, not
     * written as null, when its extractor returns null or its data type is none of the four
     * handled here.
     */
    public static void putValue(String key, ValueEntry ve, WritableMap wm) {
        if (key != null && ve != null && wm != null) {
            switch (ve.getDataType()) {
                case INT:
                    Integer val0 = ValueEntry.valueIntOf(ve);
                    if (val0 != null) {
                        wm.putInt(key, val0);
                    }
                    break;
                case FLOAT:
                    // FLOAT entries are read as Double and written as a JS number through
                    // putDouble.
                    Double val1 = ValueEntry.valueFloatOf(ve);
                    if (val1 != null) {
                        wm.putDouble(key, val1);
                    }
                    break;
                case STRING:
                    String val2 = ValueEntry.valueStringOf(ve);
                    if (val2 != null) {
                        wm.putString(key, val2);
                    }
                    break;
                case BOOLEAN:
                    Boolean val3 = ValueEntry.valueBooleanOf(ve);
                    if (val3 != null) {
                        wm.putBoolean(key, val3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always returns a new map, which is empty when values or its entry map is null.
     */
    public static WritableMap toWritableMap(ValueMap values) {
        WritableMap writable = Arguments.createMap();
        if (values != null) {
            Map<String, ValueEntry> entries = values.getValues();
            if (entries != null) {
                for (Map.Entry<String, ValueEntry> entry: entries.entrySet()) {
                    putValue(entry.getKey(), entry.getValue(), writable);
                }
            }
        }
        return writable;
    }
}
