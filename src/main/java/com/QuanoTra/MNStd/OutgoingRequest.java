/*
 * Adds only the request line, as a string, to HttpMessage.
 */
package com.QuanoTra.MNStd;

/**
 * An HTTP request about to be sent: a message with a request line.
 */
public interface OutgoingRequest extends HttpMessage {
    String getRequestLine();
}
