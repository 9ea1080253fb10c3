package com.QuanoTra.MNStd;

/**
 * A reference to a class.
 */
public interface KClassRef<T> {
}
