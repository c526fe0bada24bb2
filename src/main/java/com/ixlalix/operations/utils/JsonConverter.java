/*
 * Turns Gson JSON trees into plain Java collections and back. toList and toMap walk arrays and
 * objects recursively and hand every leaf to convertPrimitive, so a parsed document becomes nested
 * ArrayList and HashMap values holding Boolean, String, Integer, Long, Double or null. fromJson
 * parses a string and dispatches its root the same way. toJson serializes any object with Gson and
 * keeps null map values.
 */
package com.ixlalix.operations.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonConverter {
    /**
     * A null array gives an empty list rather than null; element order is kept and JSON nulls
     * become null entries.
     */
    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                Object value;

                // Recursively convert nested JsonArrays and JsonObjects
                if (element.isJsonArray()) {
                    value = toList(element.getAsJsonArray());
                }
                else if (element.isJsonObject()) {
                    value = toMap(element.getAsJsonObject());
                }
                else if (element.isJsonPrimitive()) {
                    value = convertPrimitive(element.getAsJsonPrimitive());
                }
                else if (element.isJsonNull()) {
                    value = null;
                }
                else {
                    throw new IllegalArgumentException("Could not convert object at index " + i + ".");
                }
                list.add(value);
            }
        }

        return list;
    }

    /**
     * A null object gives an empty map; the result is a HashMap, so the key order of the JSON
     * object is not kept.
     */
    public static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();

        if (object != null) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                Object val;

                // Recursively convert nested JsonArrays and JsonObjects
                if (value.isJsonArray()) {
                    val = toList(value.getAsJsonArray());
                }
                else if (value.isJsonObject()) {
                    val = toMap(value.getAsJsonObject());
                }
                else if (value.isJsonPrimitive()) {
                    val = convertPrimitive(value.getAsJsonPrimitive());
                }
                else if (value.isJsonNull()) {
                    val = null;
                }
                else {
                    throw new IllegalArgumentException("Could not convert object with key " + key + ".");
                }
                map.put(key, val);
            }
        }
        return map;
    }

    /**
     * Helper function to convert primitive types
     */
    private static Object convertPrimitive(JsonPrimitive value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isString()) {
            return value.getAsString();
        }
        if (value.isNumber()) {
            String numStr = value.getAsString();
            // The number's text decides the type: a dot or an exponent means Double, so "2.0" and
            // "1e3" yield 2.0 and 1000.0 even though both are whole.
            if (numStr.contains(".") || numStr.contains("e") || numStr.contains("E")) { // Decimal number
                return Double.valueOf(numStr);
            }
            else {
                try {
                    // Whole numbers try Integer first and fall back to Long: "42" gives Integer
                    // 42, while "3000000000" overflows int and gives a Long; a value beyond the
                    // Long range makes Long.valueOf throw NumberFormatException to the caller.
                    return Integer.valueOf(numStr);
                }
                catch (NumberFormatException e) {
                    return Long.valueOf(numStr);
                }
            }
        }
        return null;
    }

    /**
     * Parse failures from JsonParser propagate as Gson exceptions; a JSON null root matches no
     * branch and yields null, as does a null argument.
     */
    public static Object fromJson(String json) {
        if (json == null) {
            return null;
        }
        JsonElement element = JsonParser.parseString(json);
        if (element != null) {
            if (element.isJsonArray()) {
                return toList(element.getAsJsonArray());
            }
            else if (element.isJsonObject()) {
                return toMap(element.getAsJsonObject());
            }
            else if (element.isJsonPrimitive()) {
                return convertPrimitive(element.getAsJsonPrimitive());
            }
        }
        return null;
    }

    /**
     * A new Gson is built on each call; serializeNulls makes map entries with null values appear
     * as "key": null instead of being dropped. A null argument returns null rather than the string
     * "null".
     */
    public static String toJson(Object data) {
        if (data != null) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.toJson(data);
        }
        return null;
    }
}
