/*
 * Declares one end-of-input query.
 */
package com.QuanoTra.MNStd;

/**
 * An input that can tell whether it has reached its end.
 */
public interface SeekableInput {
    boolean isEof();
}
