/*
 * Keeps a private two-level map from an integer key to integer-keyed strings, starting empty.
 */
package com.ixlalix.operations.cache;

import java.util.HashMap;
import java.util.Map;

public class PageCache {

    private Map<Integer, Map<Integer, String>> pages = new HashMap<>();

    public PageCache() {
    }
}
