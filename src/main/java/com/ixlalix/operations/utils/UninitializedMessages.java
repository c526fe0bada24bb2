/*
 * Formats a not-initialized message from a class name, as in "X has not yet been initialized."
 */
package com.ixlalix.operations.utils;

public final class UninitializedMessages {

    public static String notInitializedMessage(final String className) {
        return className + " has not yet been initialized.";
    }
}
