/*
 * Converts plain Java values (maps, lists, arrays and boxed scalars) into React Native WritableMap
 * and WritableArray objects that can cross the bridge. The three collection converters call one
 * another for nested containers and map each element by its runtime type: null to null, String to
 * string, Byte, Short and Integer to int, Long, Float and Double to double, and Boolean to
 * boolean. convertValue is the entry point for a value of unknown shape and wraps only maps and
 * lists. An element of any unsupported type aborts the whole conversion with
 * IllegalArgumentException.
 */
package com.ixlalix.operations.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BridgeConverter {

    /**
     * Builds a new array in list order; a null list gives an empty array, not null.
     */
    public static WritableArray listToWritableArray(List list) {
        WritableArray wa = Arguments.createArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object current = list.get(i);
                if (current == null) {
                    wa.pushNull();
                } else if (current instanceof String) {
                    wa.pushString((String) current);
                } else if (current instanceof Byte) {
                    wa.pushInt(((Byte) current).intValue());
                } else if (current instanceof Short) {
                    wa.pushInt(((Short) current).intValue());
                } else if (current instanceof Integer) {
                    wa.pushInt((Integer) current);
                } else if (current instanceof Long) {
                    // A Long is sent as a double, so magnitudes above 2^53 are rounded, e.g.
                    // 9007199254740993 arrives as 9007199254740992.
                    wa.pushDouble(((Long) current).doubleValue());
                } else if (current instanceof Float) {
                    wa.pushDouble(((Float) current).doubleValue());
                } else if (current instanceof Double) {
                    wa.pushDouble(((Double) current).doubleValue());
                } else if (current instanceof Boolean) {
                    wa.pushBoolean(((Boolean) current).booleanValue());
                } else if (current instanceof Map) {
                    // The cast is unchecked, and mapToWritableMap reads keys as Strings, so a
                    // nested map with a non-String key fails there with ClassCastException.
                    wa.pushMap(mapToWritableMap((Map<String, Object>) current));
                } else if (current instanceof ArrayList) {
                    // Only ArrayList is recursed into here; other List implementations and
                    // Object[] elements fall through to the exception below.
                    wa.pushArray(listToWritableArray((ArrayList) current));
                } else {
                    // The index names the first element that could not be mapped; the partly
                    // filled array is never returned.
                    throw new IllegalArgumentException("Could not convert object at index " + i + ".");
                }
            }
        }
        return wa;
    }

    /**
     * Copies entries in the map's own iteration order; a null map gives an empty map. Unlike the
     * list converter, it accepts any List and also Object[] values.
     */
    public static WritableMap mapToWritableMap(Map<String, Object> map) {
        WritableMap wm = Arguments.createMap();
        if (map != null) {
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // The value is looked up for each key, so a key mapped to null is written as an
                // explicit null, not skipped.
                Object val = map.get(key);
                if (val == null) {
                    wm.putNull(key);
                } else if (val instanceof String) {
                    wm.putString(key, (String) val);
                } else if (val instanceof Byte) {
                    wm.putInt(key, ((Byte) val).intValue());
                } else if (val instanceof Short) {
                    wm.putInt(key, ((Short) val).intValue());
                } else if (val instanceof Integer) {
                    wm.putInt(key, ((Number) val).intValue());
                } else if (val instanceof Long) {
                    wm.putDouble(key, ((Long) val).doubleValue());
                }
                else if (val instanceof Float) {
                    wm.putDouble(key, ((Float) val).doubleValue());
                }
                else if (val instanceof Double) {
                    wm.putDouble(key, ((Double) val).doubleValue());
                } else if (val instanceof Boolean) {
                    wm.putBoolean(key, (Boolean) val);
                } else if (val instanceof List) {
                    wm.putArray(key, listToWritableArray((List) val));
                } else if (val instanceof Map) {
                    wm.putMap(key, mapToWritableMap((Map) val));
                } else if (val instanceof Object[]) {
                    wm.putArray(key, arrayToWritableArray((Object[]) val));
                } else {
                    // The message gives the key, the value's simple class name and its toString,
                    // so the entry that failed can be found.
                    throw new IllegalArgumentException("Could not convert object with key: " + key + " / " + val.getClass().getSimpleName() + " / " + val.toString());
                }
            }
        }
        return wm;
    }

    /**
     * Maps and Lists are wrapped; everything else, including null, scalars and Object[], is
     * returned as is, so the result type depends on the input.
     */
    public static Object convertValue(Object value) {
        Object bridgeValue = null;
        if (value instanceof Map) {
            // create map
            bridgeValue = BridgeConverter.mapToWritableMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            // create array
            bridgeValue = BridgeConverter.listToWritableArray((List) value);
        } else {
            // pass other values through unchanged
            bridgeValue = value;
        }
        return bridgeValue;
    }

    /**
     * Array form of listToWritableArray that also recurses into nested Object[] elements; a null
     * array gives an empty one.
     */
    public static WritableArray arrayToWritableArray(Object[] value) {
        WritableArray wa = Arguments.createArray();
        if (value != null) {
            for (Object current : value) {
                if (current == null) {
                    wa.pushNull();
                } else if (current instanceof String) {
                    wa.pushString((String) current);
                } else if (current instanceof Byte) {
                    wa.pushInt(((Byte) current).intValue());
                } else if (current instanceof Short) {
                    wa.pushInt(((Short) current).intValue());
                } else if (current instanceof Integer) {
                    wa.pushInt((Integer) current);
                } else if (current instanceof Long) {
                    wa.pushDouble(((Long) current).doubleValue());
                } else if (current instanceof Float) {
                    wa.pushDouble(((Float) current).doubleValue());
                } else if (current instanceof Double) {
                    wa.pushDouble(((Double) current).doubleValue());
                } else if (current instanceof Boolean) {
                    wa.pushBoolean(((Boolean) current).booleanValue());
                } else if (current instanceof Map) {
                    wa.pushMap(mapToWritableMap((Map<String, Object>) current));
                } else if (current instanceof ArrayList) {
                    wa.pushArray(listToWritableArray((ArrayList) current));
                } else if (current instanceof Object[]) {
                    wa.pushArray(arrayToWritableArray((Object[]) current));
                } else {
                    throw new IllegalArgumentException("Could not convert object " + current + ".");
                }
            }
        }
        return wa;
    }
}
