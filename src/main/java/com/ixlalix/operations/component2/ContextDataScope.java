package com.ixlalix.operations.component2;

/**
 * Which context data an operation covers; JS passes the code as contextDataScope.
 */
public enum ContextDataScope {
    ALL(0),
    GLOBAL(1),
    APPLICATION(2),
    BUNDLE(3),
    MODULE(4);

    public final int code;

    ContextDataScope(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static ContextDataScope fromCode(int code) {
        for (ContextDataScope v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
