package com.QuanoTra.MNStd;

/**
 * A cookie policy.
 */
public interface CookieSpec {
}
