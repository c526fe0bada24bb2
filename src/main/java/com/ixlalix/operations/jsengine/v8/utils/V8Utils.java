package com.ixlalix.operations.jsengine.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.ixlalix.operations.utils.Serializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between native values (Map, List, String, numbers, Boolean) and the values of a V8 runtime. Every
 * V8 handle made while reading is released here; the handles these methods return are the caller's to release.
 */
public class V8Utils {

    /** Null gives null, which the runtime reads as no arguments. */
    public static V8Array list2V8Array(V8 v8, List<Object> list) {
        if (list == null) {
            return null;
        }
        V8Array array = new V8Array(v8);
        for (Object item : list) {
            Object value = nativeObject2OptV8Object(v8, item);
            array.push(value);
            releaseV8Object(value);
        }
        return array;
    }

    public static V8Object map2V8Object(V8 v8, Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        V8Object object = new V8Object(v8);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = nativeObject2OptV8Object(v8, entry.getValue());
            if (value == null) {
                object.addNull(entry.getKey());
            } else if (value instanceof V8Value) {
                object.add(entry.getKey(), (V8Value) value);
                releaseV8Object(value);
            } else if (value instanceof Integer) {
                object.add(entry.getKey(), (Integer) value);
            } else if (value instanceof Double) {
                object.add(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                object.add(entry.getKey(), (Boolean) value);
            } else {
                object.add(entry.getKey(), (String) value);
            }
        }
        return object;
    }

    /**
     * A Map becomes a V8Object, a List or array a V8Array; Integer, Double, Boolean, String and null stay, other
     * numbers become Double and anything else its string.
     */
    public static Object nativeObject2OptV8Object(V8 v8, Object value) {
        if (value instanceof Map) {
            return map2V8Object(v8, (Map<String, Object>) value);
        }
        if (value instanceof Object[]) {
            value = java.util.Arrays.asList((Object[]) value);
        }
        if (value instanceof List) {
            return list2V8Array(v8, (List<Object>) value);
        }
        if (value == null || value instanceof Integer || value instanceof Double || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value.toString();
    }

    /** A V8Array becomes a List, a V8Object a Map (both nested); other values stay. */
    public static Object optV8Object2NativeObject(Object value) {
        if (value instanceof V8Value && ((V8Value) value).isUndefined()) {
            return null;
        }
        if (value instanceof V8Array) {
            V8Array array = (V8Array) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(readAndRelease(array.get(i)));
            }
            return list;
        }
        if (value instanceof V8Object) {
            V8Object object = (V8Object) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : object.getKeys()) {
                map.put(key, readAndRelease(object.get(key)));
            }
            return map;
        }
        return value;
    }

    private static Object readAndRelease(Object value) {
        Object result = optV8Object2NativeObject(value);
        releaseV8Object(value);
        return result;
    }

    /** The value in the project's binary format (utils.Serializer), as the stores keep it. */
    public static byte[] serialize(Object value) {
        return Serializer.serialize(optV8Object2NativeObject(value));
    }

    /** Releases a V8 handle; other values and null are ignored. */
    public static void releaseV8Object(Object value) {
        if (value instanceof V8Value) {
            ((V8Value) value).release();
        }
    }
}
