/*
 * Turns varargs tag strings into a new, mutable ArrayList. Every public method here delegates to
 * of, so they all return the same kind of list for the same arguments.
 */
package com.ixlalix.operations.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the tag list that LogUtil and ClientException take. The callers use several names for the same builder.
 */
public final class LogTags {

    private LogTags() {
    }

    public static List<String> of(String... tags) {
        // Arrays.asList alone is fixed-size; copying it into an ArrayList lets callers add or
        // remove tags. A call with no arguments returns an empty list.
        return new ArrayList<>(Arrays.asList(tags));
    }

    public static List<String> compose(String... tags) {
        return of(tags);
    }

    public static List<String> create(String... tags) {
        return of(tags);
    }

    public static List<String> forName(String... tags) {
        return of(tags);
    }

    public static List<String> forTag(String... tags) {
        return of(tags);
    }

    public static List<String> listOf(String... tags) {
        return of(tags);
    }

    public static List<String> tag(String... tags) {
        return of(tags);
    }

    public static List<String> tagFor(String... tags) {
        return of(tags);
    }

    public static List<String> tags(String... tags) {
        return of(tags);
    }

    public static List<String> tagsOf(String... tags) {
        return of(tags);
    }
}
