// Replacement of J2V8's V8ScriptExecutionException over Rhino (J2V8 has no build for Linux Arm): an error while a script runs.
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends V8ScriptException {
    public V8ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
