package com.ixlalix.operations.utils;

public class StringUtil {

    /**
     * Return the number of occurrences of <code>c</code> within
     * <code>text</code>. Returns zero if <code>text</code> is null.
     *
     * This checks occurrences strictly for chars (avoiding the use of
     * String.replaceAll() which deals with regex).
     *
     * @param text a String, may be null
     * @param c the char to count
     * @return int
     */
    public static int countChar(final String text, final char c) {

        if (text == null) {
            return 0;
        }

        return countCharFrom(text, c, 0);

    }

    /**
     * Counts matches from index i to the end, using a single loop. countChar("a|b|c",
     * '|') gives 2.
     */
    private static int countCharFrom(final String text, final char c, final int i) {
        int count = 0;
        for (int j = i; j < text.length(); j++) {
            if (text.charAt(j) == c) {
                count++;
            }
        }
        return count;
    }

    public static boolean isEmpty(final String string) {
        return string == null
                || string.length() == 0;
    }

    /**
     * {"a", "b"} gives "[a, b]" and an empty array gives "[]". Null elements print as "null", and
     * a null array returns null.
     */
    public static String join(final String[] strings) {
        if (strings != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i = 0; i < strings.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(strings[i]);
            }
            builder.append("]");
            return builder.toString();
        }
        else {
            return null;
        }
    }

}
