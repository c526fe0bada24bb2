/*
 * Lists the four component kinds, each with a fixed numeric code.
 */
package com.ixlalix.operations.component2;

public enum ComponentType {
    BUNDLE(0),
    MODULE(1),
    BUNDLEFLOW(2),
    MODULEFLOW(3);

    public final int code;

    ComponentType(int code) {
        this.code = code;
    }
}
