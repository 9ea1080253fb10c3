/*
 * A MessageBase that carries only a message text, passed straight to the superclass constructor.
 */
package com.QuanoTra.MNStd;

/**
 * Authentication could not produce a response.
 */
public class AuthFailureException extends MessageBase {
    public AuthFailureException(String message) {
        super(message);
    }
}
