package com.QuanoTra.MNStd;

/**
 * One element of a header value, with its parameters.
 */
public interface HeaderElement {
}
