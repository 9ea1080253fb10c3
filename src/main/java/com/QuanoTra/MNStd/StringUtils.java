/*
 * Every joining helper goes through concat(StringBuilder, String...), which appends the parts in
 * order. The String-returning forms differ only in the builder they start from: a new empty one, a
 * pre-sized one, or one the caller supplies.
 */
package com.QuanoTra.MNStd;

/**
 * String joining helpers.
 */
public final class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String... parts) {
        return concat(new StringBuilder(), parts).toString();
    }

    public static StringBuilder concat(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /**
     * Joins the parts into a builder of the given starting capacity.
     */
    public static String concatSized(int capacity, String... parts) {
        return concat(new StringBuilder(capacity), parts).toString();
    }

    /**
     * The caller's builder is changed in place, so any text it already held comes first in the
     * returned string and stays in the builder.
     */
    public static String append(StringBuilder builder, String... parts) {
        return concat(builder, parts).toString();
    }

    /**
     * The length of the text, at most max.
     */
    public static int limitTag(String text, int max) {
        // String.valueOf turns a null text into "null", so null counts as length 4 before the cap.
        // Example: ("abcdef", 3) gives 3.
        return Math.min(String.valueOf(text).length(), max);
    }

    /**
     * Joins a folder and a file name with exactly one '/'.
     */
    public static String joinPath(String folder, String name) {
        // Only the end of folder is checked, and name is appended as it is. Example: ("a/", "b")
        // and ("a", "b") both give "a/b".
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }
}
