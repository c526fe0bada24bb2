/*
 * Copies one boxed value into an Android Bundle under a key, choosing the typed put method from
 * the value's runtime class.
 */
package com.ixlalix.operations.utils;

import android.os.Bundle;

import java.util.Map;

public class BundleUtils {

    /**
     * Short and Integer are both stored as int, and Float is widened and stored as double. For
     * example, a Float 1.5f goes in through putDouble as 1.5. A null bundle, key or value throws
     * IllegalArgumentException.
     */
    public static void putObjectIntoBundle(Bundle bundle, String key, Object object) {
        if (bundle == null || key == null || object == null) {
            throw new IllegalArgumentException("addObject2Bundle() requires non null values for bundle, key and object.");
        }

        if (object instanceof String) {
            bundle.putString(key, (String) object);
        } else if (object instanceof Short || object instanceof Integer) {
            bundle.putInt(key, ((Number) object).intValue());
        } else if (object instanceof Long) {
            bundle.putLong(key, (Long) object);
        } else if (object instanceof Double || object instanceof Float) {
            double doubleValue = object instanceof Double ? (double) object : (float) object;
            bundle.putDouble(key, doubleValue);
        } else if (object instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) object);
        } else if (object instanceof Map) {
            Bundle subBundle = new Bundle();
            Map<String, Object> map = (Map<String, Object>) object;
        } else {
            // Any class not handled above ends here. The message names the key and the simple
            // class name, as in "Could not convert object with key: k / Character".
            throw new IllegalArgumentException("Could not convert object with key: " + key + " / " + object.getClass().getSimpleName());
        }
    }
}
