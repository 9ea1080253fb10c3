/*
 * Adds no state; both constructors pass straight to MNException, and the second also keeps the
 * cause.
 */
package com.QuanoTra.MNStd;

/**
 * Base of the HTTP protocol exceptions.
 */
public class MessageBase extends MNException {
    public MessageBase(String message) {
        super(message);
    }

    public MessageBase(String message, Throwable cause) {
        super(message, cause);
    }
}
