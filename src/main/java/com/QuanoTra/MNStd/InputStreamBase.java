/*
 * Declares a session input that reads bytes or whole lines into a CharArrayBuffer, checks for data
 * within a timeout, and exposes transfer metrics.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

/**
 * A session input: bytes, lines and transfer metrics.
 */
public interface InputStreamBase {
    boolean isDataAvailable(int timeout) throws IOException;

    Accumulator getMetrics();

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    int readLine(CharArrayBuffer buffer) throws IOException;
}
