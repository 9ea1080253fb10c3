/*
 * Declares the content of an HTTP message: whether it repeats, streams or is chunked, its length,
 * and how to read or write it.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of an HTTP message.
 */
public interface HttpEntity {
    boolean isRepeatable();

    boolean isChunked();

    boolean isStreaming();

    long getContentLength();

    InputStream getContent() throws IOException;

    void writeTo(OutputStream outstream) throws IOException;
}
