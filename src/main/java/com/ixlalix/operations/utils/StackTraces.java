package com.ixlalix.operations.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders an exception's stack trace as text for the log and the error store.
 */
public final class StackTraces {

    private StackTraces() {
    }

    public static String format(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
