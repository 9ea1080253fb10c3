package com.QuanoTra.MNStd;

/**
 * Signals an error in the HTTP protocol.
 *
 */
public class HttpProtocolException extends MessageBase {

    /**
     * Creates a new HttpProtocolException with a specified detail message.
     * 
     * @param message The exception detail message
     */
    public HttpProtocolException(final String message) {
        // Forwards to MessageBase only; no extra state is kept.
        super(message);
    }

    /**
     * Creates a new HttpProtocolException with a specified detail message and cause.
     * 
     * @param message the exception detail message
     * @param cause the {@code Throwable} that caused this exception
     */
    public HttpProtocolException(final String message, final Throwable cause) {
        // Keeps the cause so stack traces show the chain.
        super(message, cause);
    }

}
