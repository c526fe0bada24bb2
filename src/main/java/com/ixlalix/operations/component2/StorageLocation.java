/*
 * Lists three storage locations, each with a code from 0 to 2.
 */
package com.ixlalix.operations.component2;

import java.util.ArrayList;
import java.util.List;

public enum StorageLocation {
    REMOVABLESDCARD(0),
    INTERNALSDCARD(1),
    SANDBOX(2);

    public final int code;

    StorageLocation(int c) {
        code = c;
    }

    /**
     * Returns a new, modifiable list in declaration order on each call, so callers may change it
     * without affecting the enum.
     */
    static public List<StorageLocation> allValues() {
        List<StorageLocation> result = new ArrayList<>();
        result.add(REMOVABLESDCARD);
        result.add(INTERNALSDCARD);
        result.add(SANDBOX);

        return result;
    }

    /**
     * Find a StorageLocation object from a given code, or null if none matches
     */
    static public StorageLocation fromCode(int c) {
        switch (c) {
            case 0:
                return REMOVABLESDCARD;
            case 1:
                return INTERNALSDCARD;
            case 2:
                return SANDBOX;
        }

        // Codes outside 0 to 2 fall through to null.
        return null;
    }

}
