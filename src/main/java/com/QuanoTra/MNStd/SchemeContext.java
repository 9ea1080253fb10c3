package com.QuanoTra.MNStd;

/**
 * The context an authentication scheme is made for.
 */
public interface SchemeContext {
}
