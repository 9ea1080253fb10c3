package com.QuanoTra.MNStd;

import java.io.Closeable;
import java.io.IOException;

/**
 * Being Closeable, a connection works with try-with-resources; shutdown() is declared separately
 * from close().
 */
public interface StreamConnection extends Closeable {

    /**
     * Sets the socket timeout.
     */
    void setSocketTimeout(int timeout);

    /**
     * Determines whether this connection is open.
     * @return true if open, false otherwise.
     */
    boolean isOpen();

    /**
     * Determines whether this connection is stale and should be closed.
     * @return true if stale, false otherwise.
     */
    boolean isStale();

    @Override
    void close() throws IOException;

    void shutdown() throws IOException;

}
