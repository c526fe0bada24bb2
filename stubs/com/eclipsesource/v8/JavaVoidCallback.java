// Replacement of J2V8's JavaVoidCallback over Rhino (J2V8 has no build for Linux Arm).
package com.eclipsesource.v8;

public interface JavaVoidCallback {
    void invoke(V8Object receiver, V8Array parameters);
}
