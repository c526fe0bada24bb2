/*
 * Lists the kinds of file operation, each with a fixed integer code from 1 to 8, and maps a code
 * back to its constant.
 */
package com.ixlalix.operations.component2;

public enum FileOperation {
    CREATE(1),
    DELETE(2),
    EDIT(3),
    COPY(4),
    LOAD(5),
    UNKNOWN(6),
    EXECUTE(7),
    STORAGE(8);

    /**
     * Codes run 1 through 8 in declaration order, and fromCode must be kept in step with any new
     * constant.
     */
    public final int code;

    FileOperation(int c) {
        code = c;
    }

    /**
     * Find a FileOperation object from a given code as input
     * @param c code
     * @return FileOperation object or null
     */
    public static FileOperation fromCode(int c) {
        switch (c) {
            case 1:
                return FileOperation.CREATE;
            case 2:
                return FileOperation.DELETE;
            case 3:
                return FileOperation.EDIT;
            case 4:
                return FileOperation.COPY;
            case 5:
                return FileOperation.LOAD;
            case 6:
                return FileOperation.UNKNOWN;
            case 7:
                return FileOperation.EXECUTE;
            case 8:
                return FileOperation.STORAGE;
            // Codes outside 1 to 8, such as 0 or 9, give null, so callers must check the result.
            default:
                return null;
        }
    }
}
