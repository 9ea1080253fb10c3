/*
 * Checked exception built either from a message or from another exception kept as the cause.
 */
package com.QuanoTra.MNStd;

public final class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(Exception e) {
        super(e);
    }
}
