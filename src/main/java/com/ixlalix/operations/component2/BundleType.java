package com.ixlalix.operations.component2;

/**
 * Bundle type. Codes equal the sync data's bundle type values and the Bundle table's type column.
 */
public enum BundleType {
    BUNDLE(1),
    FLOWBUNDLE(2),
    ABSTRACTBUNDLE(3);

    public final int code;

    BundleType(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static BundleType fromCode(int code) {
        for (BundleType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
