/*
 * Pairs a boxed short code, which may be null, with an enabled flag and exposes both through
 * getters.
 */
package com.ixlalix.operations.component2;

public class ItemFlag {
    private Short code;
    private boolean enabled;

    public ItemFlag(Short code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    public Short getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
