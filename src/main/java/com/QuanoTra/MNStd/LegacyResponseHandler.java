/*
 * Deprecated MessageWriter for OutgoingRequest messages that passes its buffer and line formatter
 * straight to the superclass constructor.
 */
package com.QuanoTra.MNStd;

@Deprecated
public class LegacyResponseHandler extends MessageWriter<OutgoingRequest> {
    public LegacyResponseHandler(SessionInputBuffer buffer, LineFormatter lineFormatter, HttpParams params) {
        super(buffer, lineFormatter);
    }
}
