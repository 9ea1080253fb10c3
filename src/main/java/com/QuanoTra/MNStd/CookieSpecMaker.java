/*
 * Declares a factory that builds a CookieSpec from a set of HttpParams.
 */
package com.QuanoTra.MNStd;

/**
 * Makes a cookie policy from parameters.
 */
public interface CookieSpecMaker {
    CookieSpec createCookieSpec(HttpParams params);
}
