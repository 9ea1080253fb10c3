/*
 * A char buffer whose public length marks the used part. append grows the array, and the substring
 * methods read by absolute index.
 */
package com.QuanoTra.MNStd;

import java.util.Arrays;

/**
 * A growing char array that header lines are read into and written from.
 */
public class CharArrayBuffer {
    public char[] chars;
    public int length;

    public CharArrayBuffer(int capacity) {
        // The capacity is at least 1, so doubling from an empty buffer still grows it.
        this.chars = new char[Math.max(capacity, 1)];
    }

    public void append(String str) {
        // A null string is appended as the four characters 'null'.
        String s = str != null ? str : "null";
        int newLength = length + s.length();
        if (newLength > chars.length) {
            // Grows to the larger of double the size or the size needed. 16 chars with 10 used,
            // plus a 20-char string, gives max(32, 30) = 32.
            chars = Arrays.copyOf(chars, Math.max(chars.length << 1, newLength));
        }
        s.getChars(0, s.length(), chars, length);
        length = newLength;
    }

    public String substring(int beginIndex, int endIndex) {
        return new String(chars, beginIndex, endIndex - beginIndex);
    }

    /**
     * The text between the indexes with leading and trailing whitespace dropped.
     */
    public String substringTrimmed(int beginIndex, int endIndex) {
        int begin = beginIndex;
        int end = endIndex;
        // Both loops stop once begin meets end, so a range of only whitespace yields an empty
        // string.
        while (begin < end && HttpConstants.isWhitespace(chars[begin])) {
            begin++;
        }
        while (end > begin && HttpConstants.isWhitespace(chars[end - 1])) {
            end--;
        }
        return new String(chars, begin, end - begin);
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
