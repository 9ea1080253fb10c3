/*
 * Looks up makers by lower-cased name in a concurrent map, so a key is found only if it was stored
 * in lower case.
 */
package com.QuanoTra.MNStd;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cookie policies by name.
 */
public class CookieSpecCatalog {
    public final Map<String, CookieSpecMaker> makers = new ConcurrentHashMap<String, CookieSpecMaker>();

    public CookieSpec getCookieSpec(String name, HttpParams params) {
        MNStdUtils.requireNonNullParam(name, "Name");
        // Lower-cases with the English locale, so 'BEST_MATCH' becomes 'best_match' on any device.
        // An unknown name throws IllegalStateException.
        CookieSpecMaker maker = makers.get(name.toLowerCase(Locale.ENGLISH));
        if (maker == null) {
            throw new IllegalStateException("Unsupported cookie spec: " + name);
        }
        return maker.createCookieSpec(params);
    }
}
