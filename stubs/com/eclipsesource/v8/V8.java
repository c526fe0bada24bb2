// Replacement of J2V8's V8 runtime over Rhino (J2V8 has no build for Linux Arm): a Rhino global scope, run in interpreted mode.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

public class V8 extends V8Object {

    private static final ContextFactory RHINO = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            return cx;
        }
    };

    /** Handles not yet released. */
    long references;

    private V8() {
        super(null, RHINO.call(Context::initStandardObjects));
        v8 = this;
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    public void executeVoidScript(String script) {
        run(cx -> cx.evaluateString(object, script, "script", 1, null));
    }

    /** The result as V8Object.get gives it. */
    public Object executeFunction(String name, V8Array parameters) {
        return run(cx -> toJava(call(cx, name, parameters)));
    }

    public String executeStringFunction(String name, V8Array parameters) {
        Object result = run(cx -> call(cx, name, parameters));
        if (!(result instanceof CharSequence)) {
            throw new V8ScriptExecutionException(name + "() did not return a string", null);
        }
        return result.toString();
    }

    public void executeVoidFunction(String name, V8Array parameters) {
        run(cx -> call(cx, name, parameters));
    }

    public long getObjectReferenceCount() {
        return references;
    }

    /** As in J2V8, handles still open are reported as an error when asked for. */
    public void release(boolean reportMemoryLeaks) {
        if (reportMemoryLeaks && references > 0) {
            throw new IllegalStateException(references + " Object(s) still exist in runtime");
        }
    }

    @Override
    public void release() {
        release(true);
    }

    private Object call(Context cx, String name, V8Array parameters) {
        Object function = ScriptableObject.getProperty(object, name);
        if (!(function instanceof Function)) {
            throw ScriptRuntime.notFunctionError(function, name);
        }
        Object[] args = parameters == null ? new Object[0] : ((NativeArray) parameters.object).toArray();
        return ((Function) function).call(cx, object, object, args);
    }

    /** Runs on this thread's Rhino context; Rhino's errors become J2V8's exceptions. */
    <T> T run(ContextAction<T> action) {
        try {
            return RHINO.call(action);
        } catch (RhinoException e) {
            // A Java exception from a registered method comes as a WrappedException, an EvaluatorException too.
            throw e instanceof EvaluatorException && !(e instanceof WrappedException)
                    ? new V8ScriptException(e.getMessage(), e) : new V8ScriptExecutionException(e.getMessage(), e);
        }
    }

    /** A JS value as J2V8 hands it to Java: numbers that are integers become Integer. */
    Object toJava(Object value) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == (int) d ? (Object) (int) d : (Object) d;
        }
        if (value instanceof NativeArray) {
            return new V8Array(this, (Scriptable) value);
        }
        if (value instanceof Scriptable) {
            return new V8Object(this, (Scriptable) value);
        }
        return value;
    }

    Object unwrap(Object value) {
        return value instanceof V8Value ? ((V8Value) value).object : value;
    }

    /** A Java method's result for JS; a returned handle is released, as J2V8 does. */
    Object toJS(Object result) {
        if (result instanceof V8Value) {
            ((V8Value) result).release();
        }
        return unwrap(result);
    }
}
