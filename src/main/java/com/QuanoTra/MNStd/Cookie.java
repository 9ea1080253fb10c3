package com.QuanoTra.MNStd;

/**
 * An HTTP cookie.
 */
public interface Cookie {
}
