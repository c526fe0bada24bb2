/*
 * Parses strings with fallbacks: empty input, or a number that fails to parse, gives the default
 * value.
 */
package com.ixlalix.operations.utils;

public class ParseUtils {

    /**
     * Any non-empty text other than "true" in any letter case parses to false, not to the default.
     */
    public static boolean parseBooleanOrDefault(String stdout, boolean defaultValue) {
        if (!StringUtil.isEmpty(stdout)) {
            return Boolean.parseBoolean(stdout);
        }
        return defaultValue;
    }

    /**
     * Text that is not numeric, such as "12a", also falls back to the default.
     */
    public static int parseIntOrDefault(String stdout, int defaultValue) {
        if (!StringUtil.isEmpty(stdout)) {
            try {
                return Integer.parseInt(stdout);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String firstNonEmpty(String query, String selection) {
        return !StringUtil.isEmpty(query) ? query : selection;
    }
}
