// Replacement of J2V8's V8ScriptException over Rhino (J2V8 has no build for Linux Arm): a script that Rhino could not compile.
package com.eclipsesource.v8;

public class V8ScriptException extends RuntimeException {
    public V8ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
