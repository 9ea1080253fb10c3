/*
 * Holds the ISO-8859-1 charset and a whitespace test.
 */
package com.QuanoTra.MNStd;

import java.nio.charset.Charset;

/**
 * Character classes and the default charset of HTTP header elements.
 */
public final class HttpConstants {
    public static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

    public static boolean isWhitespace(char ch) {
        // Only space, tab, CR and LF count; other Unicode spaces do not.
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
}
