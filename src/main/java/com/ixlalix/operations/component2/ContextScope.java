package com.ixlalix.operations.component2;

/**
 * The client context (user, application, bundle, module); JS and the sync settings pass the code as clientContext.
 */
public enum ContextScope {
    CURRENTUSER(0),
    CURRENTAPPLICATION(1),
    CURRENTBUNDLE(2),
    CURRENTMODULE(3);

    public final int code;

    ContextScope(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static ContextScope fromCode(int code) {
        for (ContextScope v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }

    /** A null or unknown code gives the fallback. */
    public static ContextScope fromCode(Integer code, ContextScope fallback) {
        ContextScope v = code != null ? fromCode(code.intValue()) : null;
        return v != null ? v : fallback;
    }
}
