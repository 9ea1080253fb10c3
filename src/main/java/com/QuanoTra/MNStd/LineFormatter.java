/*
 * Declares a formatter that appends request lines and headers to a buffer and returns that buffer.
 */
package com.QuanoTra.MNStd;

/**
 * Formats request lines and headers into a buffer.
 */
public interface LineFormatter {
    CharArrayBuffer formatRequestLine(CharArrayBuffer buffer, String requestLine);

    CharArrayBuffer formatHeader(CharArrayBuffer buffer, HttpHeader header);
}
