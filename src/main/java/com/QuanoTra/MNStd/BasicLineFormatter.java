/*
 * Formats into a buffer the caller supplies. Each call first clears the buffer by setting its
 * length to 0, so the result holds only the new line.
 */
package com.QuanoTra.MNStd;

/**
 * Writes request lines and headers as HTTP/1.1 text, one line per call.
 */
public class BasicLineFormatter implements LineFormatter {
    public static final BasicLineFormatter INSTANCE = new BasicLineFormatter();

    public CharArrayBuffer formatRequestLine(CharArrayBuffer buffer, String requestLine) {
        buffer.length = 0;
        buffer.append(requestLine);
        return buffer;
    }

    public CharArrayBuffer formatHeader(CharArrayBuffer buffer, HttpHeader header) {
        buffer.length = 0;
        buffer.append(header.getName());
        buffer.append(": ");
        // A header with a null value is written as 'Name: ' with nothing after the colon and
        // space.
        if (header.getValue() != null) {
            buffer.append(header.getValue());
        }
        return buffer;
    }
}
