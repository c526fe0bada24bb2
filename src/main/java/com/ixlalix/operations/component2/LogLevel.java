package com.ixlalix.operations.component2;

/**
 * Log severity. Codes equal the sync request's error severity values (SyncRequestErrorSeverityTO) and the ErrorMessage table's severity column.
 */
public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    public final int code;

    LogLevel(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static LogLevel fromCode(int code) {
        for (LogLevel v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
