/*
 * Connection kinds, each with a fixed code, 0 for TWO_G up to 5 for ETHERNET.
 */
package com.ixlalix.operations.network;

/** Network connection types. */
public enum NetworkType {
    TWO_G(0),
    THREE_G(1),
    FOUR_G(2),
    FIVE_G(3),
    WIFI(4),
    ETHERNET(5);

    public final int code;

    NetworkType(final int code) {
        this.code = code;
    }
}
