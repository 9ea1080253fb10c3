/*
 * Base for cookie attribute handlers. Subclasses supply parse, validate accepts every cookie, and
 * match returns true for all of them.
 */
package com.QuanoTra.MNStd;

/**
 * A cookie attribute handler that accepts every cookie as valid and matching.
 */
public abstract class AbstractCookieAttributeHandler implements CookieHandler {
    @Override
    public void validate(Cookie cookie, HttpTarget target) {
    }

    @Override
    public boolean match(Cookie cookie, HttpTarget target) {
        return true;
    }
}
