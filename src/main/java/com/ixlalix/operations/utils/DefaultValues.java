/*
 * Static helpers that return a fallback when a nullable value is null, plus a converter from an
 * Object array to a String array.
 */
package com.ixlalix.operations.utils;

public class DefaultValues {
    public static Boolean coalesceBoolean(Boolean value, Boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Integer coalesceInteger(Integer value, Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static Long coalesceLong(Long value, Long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * When value is null the given default is returned as is; otherwise the default is ignored and
     * a new array is built, and any non-null element that is not a String makes the cast throw
     * ClassCastException.
     */
    public static String[] toStringArray(Object[] value, String[] defaultValue) {
        if (value != null) {
            defaultValue = new String[value.length];
            for (int i = 0; i < value.length; i++) {
                defaultValue[i] = (String) value[i];
            }
        }
        return defaultValue;
    }

    public static String coalesceString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
