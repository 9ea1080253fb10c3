/*
 * Checked exception carrying a message and, optionally, a cause attached through initCause.
 */
package com.QuanoTra.MNStd;

public class MNException extends Exception {
    public MNException(String msg) {
        super(msg);
    }

    public MNException(String msg,Throwable cause) {
        super(msg);
        this.initCause(cause);
    }
}
