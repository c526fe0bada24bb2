/*
 * Enumerates value data types with integer codes 1 to 6; fromCode maps a code back to its
 * constant.
 */
package com.ixlalix.operations.component2;

/**
 * Known value data types.
 */
public enum DataType {
    INT(1),
    FLOAT(2),
    STRING(3),
    BOOLEAN(4),
    ANY(5),
    BLOB_BASE64(6);

    public final int code;

    private DataType(int i) {
        this.code = i;
    }

    /**
     * Codes start at 1, so 0 and any code above 6 return null.
     */
    public static DataType fromCode(int code) {
        switch (code) {
            case 1:
                return INT;
            case 2:
                return FLOAT;
            case 3:
                return STRING;
            case 4:
                return BOOLEAN;
            case 5:
                return ANY;
            case 6:
                return BLOB_BASE64;
        }
        return null;
    }
}
