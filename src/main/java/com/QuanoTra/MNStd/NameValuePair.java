package com.QuanoTra.MNStd;

/**
 * A name with an optional value, as in a header parameter.
 */
public interface NameValuePair {
}
