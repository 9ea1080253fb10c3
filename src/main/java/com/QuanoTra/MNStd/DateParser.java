/*
 * Turns a date string into a Date by trying each pattern in order, in US locale and GMT. A pattern
 * is accepted only if its parse uses up the whole string, and null comes back when none does.
 */
package com.QuanoTra.MNStd;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses cookie dates with the first of the given patterns that reads the whole value.
 */
public final class DateParser {
    public static Date parseDate(String value, String[] datePatterns) {
        String v = value;
        // A value wrapped in single quotes, e.g. 'x', is unwrapped first. A lone quote of length 1
        // is left unchanged, and a null value throws NullPointerException here.
        if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        for (String pattern : datePatterns) {
            // Each pattern gets a fresh format, so no parser state is shared between patterns or
            // calls.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(v, pos);
            // Trailing text leaves the index short of the length, so that pattern is rejected and
            // the next one is tried.
            if (date != null && pos.getIndex() == v.length()) {
                return date;
            }
        }
        return null;
    }
}
