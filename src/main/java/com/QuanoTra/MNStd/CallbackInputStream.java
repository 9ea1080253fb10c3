/*
 * Wraps an input stream and, when a StreamHooks listener is given, hands the stream to that
 * listener instead of closing it. The hand-off happens at end of stream, on close and on abort.
 * Each read forwards to the wrapped stream and then checks for end of stream. An IOException from
 * the stream aborts it and is then rethrown. A null wrapped reference means the stream was
 * released, so reads return -1, while the closed flag makes later reads throw.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.io.InputStream;

public class CallbackInputStream extends InputStream implements StreamLifecycle {
    /**
     * Set to null once the stream ends, is closed or is aborted; isOpen then returns false, reads
     * return -1 and available returns 0.
     */
    public InputStream wrapped;
    /**
     * Set by close and forceClose; once true, isOpen throws on every read and available call.
     */
    public boolean closed;
    public final StreamHooks listener;

    public CallbackInputStream(InputStream wrappedStream, StreamHooks callback) {
        MNStdUtils.requireNonNullParam(wrappedStream, "Wrapped stream");
        this.wrapped = wrappedStream;
        this.closed = false;
        // The callback may be null, and then the wrapped stream is closed here directly.
        this.listener = callback;
    }

    @Override
    public int available() throws IOException {
        if (!isOpen()) {
            return 0;
        }
        try {
            return this.wrapped.available();
        } catch (IOException e) {
            this.abort();
            throw e;
        }
    }

    /**
     * A negative count from the wrapped stream means end of stream: a read returning -1 clears
     * wrapped, so the next read returns -1 without touching the stream.
     */
    public void closeIfEnded(int ended) throws IOException {
        InputStream stream = this.wrapped;
        if (stream != null && ended < 0) {
            boolean eofCheck = true;

            try {
                // A listener takes over the stream; without one it is closed here
                if (this.listener != null) {
                    this.listener.eofDetected(stream);
                    eofCheck = false;
                }

                if (eofCheck) {
                    this.wrapped.close();
                }
            } finally {
                // Runs even when the listener or close throws, so the stream is never read again.
                this.wrapped = null;
            }
        }

    }

    @Override
    public void close() throws IOException {
        // Set before releasing the stream, so later reads throw even if releasing fails.
        this.closed = true;
        InputStream stream = this.wrapped;
        if (stream != null) {
            boolean closeNeeded = true;
            try {
                if (this.listener != null) {
                    this.listener.streamClosed(stream);
                    closeNeeded = false;
                }
                if (closeNeeded) {
                    this.wrapped.close();
                }
            } finally {
                this.wrapped = null;
            }
        }

    }

    @Override
    public void forceClose() throws IOException {
        // Unlike shutdown, this also sets closed, so later reads throw instead of returning -1.
        this.closed = true;
        this.abort();
    }

    /**
     * With a listener, the wrapped stream is not closed here. Only the listener's lifecycle, if
     * there is one, gets forceClose.
     */
    @Override
    public void prepare() {
        try {
            // Runs close, which passes the stream to the listener's streamClosed when there is a
            // listener; any IOException is dropped.
            close();
        } catch (IOException e) {
        }
    }

    @Override
    public void shutdown() throws IOException {
        // Leaves closed false, so reads after this return -1 rather than throwing.
        abort();
    }

    public void abort() throws IOException {
        if (this.wrapped != null) {
            boolean closeNeeded = true;
            try {
                if (this.listener != null) {
                    // With a listener, the wrapped stream is left open even when the listener has
                    // no lifecycle.
                    StreamLifecycle lifecycle = this.listener.lifecycle;
                    if (lifecycle != null) {
                        lifecycle.forceClose();
                    }
                    closeNeeded = false;
                }

                if (closeNeeded) {
                    this.wrapped.close();
                }
            } finally {
                this.wrapped = null;
            }
        }

    }

    public boolean isOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Attempted read on closed stream.");
        }
        return this.wrapped != null;
    }

    @Override
    public int read() throws IOException {
        if (!isOpen()) {
            return -1;
        }
        try {
            int result = this.wrapped.read();
            // Passing the result lets closeIfEnded release the stream when it is -1.
            this.closeIfEnded(result);
            return result;
        } catch (IOException e) {
            this.abort();
            throw e;
        }

    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!isOpen()) {
            return -1;
        }
        try {
            int count = this.wrapped.read(b, off, len);
            this.closeIfEnded(count);
            return count;
        } catch (IOException e) {
            this.abort();
            throw e;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        // A null array throws NullPointerException from b.length before any read.
        return this.read(b, 0, b.length);
    }

}
