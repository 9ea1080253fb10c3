package com.QuanoTra.MNStd;

import java.util.List;

/**
 * Interface for classes that manage cookies.
 */
public interface CookieJar {

    /**
     * Adds new cookie to the jar.
     */
    public void addCookie(final Cookie cookie);

    /**
     * Returns the cookies.
     */
    public List<Cookie> getCookies();

}
