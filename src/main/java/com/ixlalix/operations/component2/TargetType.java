package com.ixlalix.operations.component2;

/**
 * How a trigger picks among matching listeners. Codes equal the sync data's trigger type values.
 */
public enum TargetType {
    HIGHEST_PRIO(1),
    SEQUENTIAL(2),
    FAIL(3);

    public final int code;

    TargetType(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static TargetType fromCode(int code) {
        for (TargetType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
