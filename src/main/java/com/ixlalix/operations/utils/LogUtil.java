/*
 * Routes tagged log messages at a given level to two sinks: the app's monitoring through
 * AppManager when the destination is MONITORING, and the Android console. debug, warning and error
 * all funnel into log. log forwards to monitoring first and only then decides on console output,
 * so the console gate never suppresses monitoring.
 */
package com.ixlalix.operations.utils;

import android.util.Log;

import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.core.AppManager;

import java.util.List;

public class LogUtil {
    public static void debug(List<String> tags, String text, LogDestination logDestination, Class cls) {
        LogUtil.log(tags, text, null, logDestination, LogLevel.DEBUG, cls);
    }

    public static void error(List<String> tags, String text, Exception e, LogDestination logDestination, Class cls) {
        LogUtil.log(tags, text, e, logDestination, LogLevel.ERROR, cls);
    }

    /**
     * Wraps the exception's message in parentheses, e.g. "(timeout)"; a null exception gives
     * "(unknown exception message)" and a null message gives "(null)".
     */
    public static String exceptionMessage(Exception e) {
        return "("
                + (e != null ? e.getMessage() : "unknown exception message")
                + ")";
    }

    /**
     * Renders each tag in brackets with no separator, so ["net", "sync"] becomes "[net][sync]";
     * tags must not be null, since the for-each dereferences it.
     */
    private static String formatTags(List<String> tags) {
        final StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append("[");
            sb.append(tag);
            sb.append("]");
        }
        return sb.toString();
    }

    private static void log(List<String> tags, String text, Exception e, LogDestination logDestination, LogLevel logLevel, Class cls) {
        boolean isLogEnabled = ParseUtils.parseBooleanOrDefault("false", true);
        // WARNING and ERROR always pass this gate, whatever isLogEnabled holds.
        boolean logToConsole = isLogEnabled || logLevel == LogLevel.WARNING || logLevel == LogLevel.ERROR;

        // Forward to monitoring regardless of console logging
        if (logDestination != null && logDestination == LogDestination.MONITORING) {
            final String l_text = text;
            final String l_tags = formatTags(tags);
            short groupId = 0;
            // groupId is always 0 and the operation is always FileOperation.EXECUTE here; a
            // formatted stack trace is sent only when an exception was given.
            AppManager.getInstance().logError(groupId, l_tags, e != null ? StackTraces.format(e) : null, l_text, logLevel, FileOperation.EXECUTE);
        }
        if (!logToConsole) {
            return;
        }
        // Log to console
        StringBuilder tag = new StringBuilder();
        // The console tag reads like "[OPS][net][sync] (SyncWorker)", and the class part is added
        // only when cls is given.
        tag.append("[OPS]");
        tag.append(formatTags(tags));

        if (cls != null) {
            tag.append(" (");
            tag.append(cls.getSimpleName());
            tag.append(")");
        }

        StringBuilder message = new StringBuilder();
        message.append(text);

        if (e != null) {
            message.append(", Stacktrace: ");
            message.append(StackTraces.format(e));
        }

        // Even past the gate, DEBUG and INFO print nothing, so debug() has an effect only through
        // the monitoring branch.
        switch (logLevel) {
            case DEBUG:
            case INFO:
                // DEBUG and INFO not active
                break;
            case WARNING:
                Log.w(tag.toString(), message.toString());
                break;
            case ERROR:
                Log.e(tag.toString(), message.toString());
                break;
        }
    }

    public static void warning(List<String> tags, String text, Exception e, LogDestination logDestination, Class cls) {
        LogUtil.log(tags, text, e, logDestination, LogLevel.WARNING, cls);
    }
}
