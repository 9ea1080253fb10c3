/*
 * Both callbacks close the wrapped stream in the same way, whether it ended or was closed by its
 * reader. The lifecycle is stored here and nothing else; code that holds the hooks reads it
 * through the public field.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.io.InputStream;

/**
 * Told when a watched stream ends or is closed: it closes the stream, and holds the lifecycle that
 * an aborted stream shuts down.
 */
public class StreamHooks {
    public final StreamLifecycle lifecycle;

    public StreamHooks(StreamLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void eofDetected(InputStream wrapped) throws IOException {
        wrapped.close();
    }

    public void streamClosed(InputStream wrapped) throws IOException {
        wrapped.close();
    }
}
