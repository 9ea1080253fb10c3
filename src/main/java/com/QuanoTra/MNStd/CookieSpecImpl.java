/*
 * Clones the caller's date patterns, so later changes to that array don't reach this policy. A
 * null array selects three built-in date formats.
 */
package com.QuanoTra.MNStd;

/**
 * The browser-compatible cookie policy: its date patterns and whether cookies go in one header.
 */
public class CookieSpecImpl implements CookieSpec {
    public final String[] datePatterns;
    public final boolean singleHeader;

    public CookieSpecImpl(String[] datePatterns, boolean singleHeader) {
        this.datePatterns = datePatterns != null ? datePatterns.clone()
                : new String[] { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };
        this.singleHeader = singleHeader;
    }
}
