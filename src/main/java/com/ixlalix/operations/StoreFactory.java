/*
 * Creates a ValueMap backed by a new empty HashMap, so each call gets its own backing map.
 */
package com.ixlalix.operations;

import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;

import java.util.HashMap;

public class StoreFactory {

    public static ValueMap createStore() {
        HashMap<String, ValueEntry> map = new HashMap<String, ValueEntry>();
        return new ValueMap(map);
    }
}
