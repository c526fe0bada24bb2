/*
 * Lists where log output goes, each destination with an integer code.
 */
package com.ixlalix.operations.component2;

public enum LogDestination {
    MONITORING(0),
    FILE(1),
    CONSOLE_ONLY(99);

    public final int code;

    LogDestination(int c) {
        code = c;
    }

    /**
     * Only codes 0 and 1 map to a constant; every other code returns null.
     */
    public static LogDestination fromCode(int code) {
        switch (code) {
            case 0:
                return MONITORING;
            case 1:
                return FILE;
        }
        return null;
    }
}
