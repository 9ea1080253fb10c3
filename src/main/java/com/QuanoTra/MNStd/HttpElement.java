package com.QuanoTra.MNStd;

/**
 * A part of an HTTP exchange.
 */
public interface HttpElement {
}
