/*
 * Splits configuration strings into lists of https URLs. splitPipe separates names on '|' and
 * parseHttpsUrls splits one entry on commas. zipUrlMap pairs the two, so each name maps to the URL
 * list in the same pipe-separated position.
 */
package com.ixlalix.operations.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

    /**
     * Parse a string containing one or more https urls separated by comma.
     */
    public static String[] parseHttpsUrls(final String urls) {
        String[] result = null;

        // Only the start of the whole string is checked for "https:", so later comma-separated
        // pieces are not checked, and a single URL is returned untrimmed.
        if (!StringUtil.isEmpty(urls) && urls.startsWith("https:")) {
            if (urls.contains(",")) {
                String[] urlsFound = urls.split(",");
                result = new String[urlsFound.length];
                for (int i = 0; i < urlsFound.length; i++) {
                    result[i] = urlsFound[i].trim();
                }
            }
            else {
                result = new String[] { urls };
            }
        }

        return result;
    }

    public static Map<String,String[]> zipUrlMap(final String names,
                                                 final String urls) {
        final String[] namesFound = splitPipe(names);
        if (namesFound == null
                || namesFound.length <= 0) {
            return null;
        }

        Map<String,String[]> result = new HashMap<>();
        if (StringUtil.isEmpty(urls)) {
            return null;
        }
        if (StringUtil.countChar(urls, '|') != namesFound.length - 1) {
            return null;
        }

        // keep trailing empty entries so there is one entry per name
        String[] ulrsFound = namesFound.length > 1 ? urls.split("\\|", -1) : new String[] {urls};
        for (int i = 0; i < namesFound.length; i++) {
            result.put(namesFound[i], parseHttpsUrls(ulrsFound[i].trim()));
        }

        return result;
    }

    public static String[] splitPipe(final String value) {
        String[] result = null;

        if (StringUtil.isEmpty(value)) {
            return result;
        }

        if (value.contains("|")) {
            // split without a limit drops trailing empty pieces, so "a|b|" gives [a, b] and "|"
            // gives an empty array, which zipUrlMap treats as having no names.
            String[] namesFound = value.split("\\|");
            result = new String[namesFound.length];
            for (int i = 0; i < namesFound.length; i++) {
                result[i] = namesFound[i].trim();
            }
        }
        else {
            result = new String[] { value };
        }

        return result;
    }
}
