package com.ixlalix.operations.component2;

/**
 * Module type. Codes equal the sync data's module type values and the Module table's type column.
 */
public enum ModuleCategory {
    MODULE(1),
    FLOW(2);

    public final int code;

    ModuleCategory(int c) {
        code = c;
    }

    /** Unknown codes return null. */
    public static ModuleCategory fromCode(int code) {
        for (ModuleCategory v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
