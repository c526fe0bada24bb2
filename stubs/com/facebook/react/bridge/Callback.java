// Stand-in for React Native, which can't run here.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
