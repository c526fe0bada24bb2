/*
 * Message severities with integer codes; fromCode maps 0 and 1 back to their constants and returns
 * null for any other code.
 */
package com.ixlalix.operations.sync3;

public enum Severity {
    INFO(0),
    ERROR(1);
    public final int code;
    private Severity(int code) {
        this.code = code;
    }
    public static Severity fromCode(int code) {
        switch(code) {
            case 0: return INFO;
            case 1: return ERROR;
            default: return null;
        }
    }
}
