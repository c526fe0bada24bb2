// Stand-in for React Native, which can't run here.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
