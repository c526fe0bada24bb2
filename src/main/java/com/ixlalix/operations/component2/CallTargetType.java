/*
 * Chooses how a call is addressed, either by component or by target name, each with a fixed
 * numeric code.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.StringUtil;

public enum CallTargetType {
    CALLCOMPONENT(0),
    CALLTARGET (1);

    public final int code;

    CallTargetType(int code) {
        this.code = code;
    }

    /**
     * A non-empty component wins even when a target name is also given. If both are empty, this
     * throws.
     */
    public static CallTargetType resolve(String targetName, String targetCallComponent) {
        if (!StringUtil.isEmpty(targetCallComponent)) {
            return CALLCOMPONENT;
        } else if (!StringUtil.isEmpty(targetName)) {
            return CALLTARGET;
        } else {
            throw new IllegalArgumentException("resolveTargetType - listenername and bundlename may not both be empty.");
        }
    }
}
