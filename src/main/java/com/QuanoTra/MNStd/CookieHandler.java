/*
 * Each attribute goes through three steps: parse a raw value into a mutable cookie, then validate
 * and match against a target.
 */
package com.QuanoTra.MNStd;

/**
 * Parses, validates and matches one attribute of a cookie.
 */
public interface CookieHandler {
    void parse(CookieCarrier cookie, String value) throws MessageWrapper;

    void validate(Cookie cookie, HttpTarget target);

    boolean match(Cookie cookie, HttpTarget target);
}
