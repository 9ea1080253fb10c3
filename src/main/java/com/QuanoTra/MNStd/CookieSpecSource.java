/*
 * Declares a source that builds a CookieSpec for a given HttpContext.
 */
package com.QuanoTra.MNStd;

/**
 * Makes the cookie policy for a context.
 */
public interface CookieSpecSource {
    CookieSpec createCookieSpec(HttpContext context);
}
