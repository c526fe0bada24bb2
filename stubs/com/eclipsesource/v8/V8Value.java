// Replacement of J2V8's V8Value over Rhino (J2V8 has no build for Linux Arm): a handle on a Rhino object of one runtime.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public abstract class V8Value {

    protected V8 v8;
    final Scriptable object;
    private boolean released;

    /** Every handle but the runtime itself counts until it is released, as in J2V8. */
    V8Value(V8 v8, Scriptable object) {
        this.v8 = v8;
        this.object = object;
        if (v8 != null) {
            v8.references++;
        }
    }

    /** Undefined comes to Java as null here, so a handle is undefined only if it holds Rhino's undefined. */
    public boolean isUndefined() {
        return Undefined.isUndefined(object);
    }

    public void release() {
        if (!released && v8 != this) {
            released = true;
            v8.references--;
        }
    }
}
