package com.QuanoTra.MNStd;

/**
 * Supertype for HTTP request related errors.
 * 
 */
public class HttpRequestException extends MessageBase {

    /**
     * Creates a new RequestException with the specified detail message.
     * 
     * @param message The exception detail message
     */
    public HttpRequestException(final String message) {
        // Only the message is kept; there is no cause constructor.
        super(message);
    }

}
