/*
 * Declares writing one character-buffer line, which may throw IOException.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

/**
 * The session buffer that header lines are written to.
 */
public interface SessionInputBuffer {
    void writeLine(CharArrayBuffer buffer) throws IOException;
}
