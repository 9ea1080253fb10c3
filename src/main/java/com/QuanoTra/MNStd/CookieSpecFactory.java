/*
 * Two ways to build a policy: from parameters or from a request context.
 */
package com.QuanoTra.MNStd;

/**
 * Makes a cookie policy from parameters or from a context.
 */
public interface CookieSpecFactory {
    CookieSpec newInstance(HttpParams params);

    CookieSpec create(HttpContext context);
}
