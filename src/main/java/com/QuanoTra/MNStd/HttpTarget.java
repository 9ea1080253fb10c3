package com.QuanoTra.MNStd;

/**
 * The origin server that a cookie is matched against.
 */
public final class HttpTarget {
}
