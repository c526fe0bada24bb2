/*
 * Names the two sync modes of a thing, with codes 0 and 1; fromCode returns null for any other
 * code.
 */
package com.ixlalix.operations.component2;

/**
 * Sync operating mode flag.
 */

public enum SyncMode {
    STANDARD(0),
    MASTERDATA(1);

    public final int code;

    private SyncMode(int i) {
        this.code = i;
    }

    public static SyncMode fromCode(int code)
    {
        switch (code) {
            case 0: return STANDARD;
            case 1: return MASTERDATA;
        }
        return null;

    }
}
