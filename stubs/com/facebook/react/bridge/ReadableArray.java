// Stand-in for React Native, which can't run here.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    String getString(int index);

    int getInt(int index);

    ArrayList<Object> toArrayList();
}
