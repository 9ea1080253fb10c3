/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.QuanoTra.MNStd;

/**
 * A late-initialised property read before it was set.
 */
public class UninitializedException extends RuntimeException {
    public UninitializedException(String message) {
        super(message);
    }
}
