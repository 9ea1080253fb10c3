/*
 * Passes the buffer and formatter to MessageWriter for outgoing requests.
 */
package com.QuanoTra.MNStd;

/**
 * Writes a request's line and headers to a session buffer.
 */
public class RequestWriter extends MessageWriter<OutgoingRequest> {
    public RequestWriter(SessionInputBuffer buffer, LineFormatter formatter) {
        super(buffer, formatter);
    }
}
