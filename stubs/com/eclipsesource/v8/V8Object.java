// Replacement of J2V8's V8Object over Rhino (J2V8 has no build for Linux Arm): a JS object; Java methods registered on it are Rhino functions.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Method;

public class V8Object extends V8Value {

    public V8Object(V8 v8) {
        this(v8, v8.run(cx -> cx.newObject(v8.object)));
    }

    V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    public V8Object add(String key, V8Value value) {
        return put(key, value.object);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object addNull(String key) {
        return put(key, null);
    }

    private V8Object put(String key, Object value) {
        v8.run(cx -> { ScriptableObject.putProperty(object, key, value); return null; });
        return this;
    }

    /** Own enumerable keys. */
    public String[] getKeys() {
        return v8.run(cx -> {
            Object[] ids = object.getIds();
            String[] keys = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                keys[i] = String.valueOf(ids[i]);
            }
            return keys;
        });
    }

    /** Integer, Double, Boolean, String, a new V8Object or V8Array handle, or null (also for undefined). */
    public Object get(String key) {
        return v8.run(cx -> v8.toJava(ScriptableObject.getProperty(object, key)));
    }

    /**
     * The JS function calls the public method javaMethodName(parameterTypes) of receiver. Arguments come as
     * get() gives them (a JS array for an array parameter is converted by Rhino, a missing one is null) and are
     * released after the call; a returned V8Value is released once handed to JS.
     */
    public V8Object registerJavaMethod(Object receiver, String javaMethodName, String jsFunctionName, Class<?>[] parameterTypes) {
        Method method;
        try {
            method = receiver.getClass().getMethod(javaMethodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return register(jsFunctionName, parameterTypes.length, (cx, scope, thisObj, args) -> {
            Object[] javaArgs = new Object[parameterTypes.length];
            try {
                for (int i = 0; i < javaArgs.length && i < args.length; i++) {
                    javaArgs[i] = parameterTypes[i].isArray() && args[i] instanceof NativeArray
                            ? Context.jsToJava(args[i], parameterTypes[i]) : v8.toJava(args[i]);
                }
                return v8.toJS(method.invoke(receiver, javaArgs));
            } catch (Exception e) {
                throw Context.throwAsScriptRuntimeEx(e);
            } finally {
                for (Object arg : javaArgs) {
                    if (arg instanceof V8Value) {
                        ((V8Value) arg).release();
                    }
                }
            }
        });
    }

    /** The callback gets this object and the arguments as a V8Array; both handles are released after the call. */
    public V8Object registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
        return register(jsFunctionName, 0, (cx, scope, thisObj, args) -> {
            V8Object receiver = new V8Object(v8, thisObj);
            V8Array parameters = new V8Array(v8, cx.newArray(v8.object, args));
            try {
                callback.invoke(receiver, parameters);
            } finally {
                receiver.release();
                parameters.release();
            }
            return Context.getUndefinedValue();
        });
    }

    private V8Object register(String name, int arity, org.mozilla.javascript.Callable body) {
        return put(name, v8.run(cx -> new LambdaFunction(v8.object, name, arity, body)));
    }
}
