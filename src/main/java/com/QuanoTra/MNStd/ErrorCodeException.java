/*
 * A checked exception that carries a numeric error code with its message; the code cannot change
 * after construction.
 */
package com.QuanoTra.MNStd;

public final class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
