/*
 * Writes the head of an HTTP message through a session buffer. It formats the request line, then
 * each header, with the line formatter into one reused line buffer. It ends with an empty line.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

public abstract class MessageWriter<T extends HttpMessage> {
    public final SessionInputBuffer inputBuffer;
    public final LineFormatter lineFormatter;
    public final CharArrayBuffer lineBuffer;

    @Deprecated
    public MessageWriter(final SessionInputBuffer buffer, final LineFormatter formatter) {
        // A null buffer is rejected, but a null formatter is allowed.
        MNStdUtils.requireNonNullParam(buffer, "Session input buffer");
        this.inputBuffer = buffer;
        this.lineBuffer = new CharArrayBuffer(128);
        // A null formatter falls back to BasicLineFormatter.INSTANCE.
        this.lineFormatter = ((formatter == null) ? BasicLineFormatter.INSTANCE : formatter);
    }

    public void write(final T t) throws IOException {
        MNStdUtils.requireNonNullParam(t, "HTTP message");
        // the head line is always written as a request line
        MessageWriter writer = this;
        // A message that is not an OutgoingRequest fails here with a ClassCastException.
        OutgoingRequest request = (OutgoingRequest) t;
        writer.lineFormatter.formatRequestLine(writer.lineBuffer, request.getRequestLine());
        writer.inputBuffer.writeLine(writer.lineBuffer);
        final ObjectIterator headerIterator = t.headerIterator();
        final BasicHeaderIterator iterator = (BasicHeaderIterator) headerIterator;
        while (iterator.hasNext()) {
            final HttpHeader next = iterator.nextHeader();
            // formatHeader refills the same lineBuffer, so each line is written out before the
            // next one is formatted.
            this.inputBuffer.writeLine(this.lineFormatter.formatHeader(this.lineBuffer, next));
        }
        // Emptying the buffer makes this writeLine produce the blank line that ends the head.
        this.lineBuffer.length = 0;
        this.inputBuffer.writeLine(this.lineBuffer);
    }
}
