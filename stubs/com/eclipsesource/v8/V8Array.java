// Replacement of J2V8's V8Array over Rhino (J2V8 has no build for Linux Arm): a JS array.
package com.eclipsesource.v8;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {

    public V8Array(V8 v8) {
        this(v8, v8.run(cx -> cx.newArray(v8.object, 0)));
    }

    V8Array(V8 v8, Scriptable array) {
        super(v8, array);
    }

    public int length() {
        return (int) ((NativeArray) object).getLength();
    }

    /** As V8Object.get. */
    public Object get(int index) {
        return v8.run(cx -> v8.toJava(ScriptableObject.getProperty(object, index)));
    }

    /** this[length] = value; value is null, Integer, Double, Boolean, String or a V8Value. */
    public V8Array push(Object value) {
        v8.run(cx -> { ScriptableObject.putProperty(object, length(), v8.unwrap(value)); return null; });
        return this;
    }
}
