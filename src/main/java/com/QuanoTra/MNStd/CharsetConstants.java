/*
 * Looks up US-ASCII once, when the class loads, and shares that instance.
 */
package com.QuanoTra.MNStd;

import java.nio.charset.Charset;

/**
 * The charset of the session's line input when none is configured.
 */
public final class CharsetConstants {
    public static final Charset DEFAULT = Charset.forName("US-ASCII");
}
