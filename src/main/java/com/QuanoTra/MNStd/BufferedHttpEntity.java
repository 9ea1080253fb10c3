/*
 * Wraps another HTTP entity and, when that entity cannot be re-read or has no known length, reads
 * its whole body into a byte array at construction. Every accessor then serves the buffer if one
 * was made and otherwise forwards to the wrapped entity, so the wrapper reports itself repeatable
 * either way.
 */
package com.QuanoTra.MNStd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A wrapping entity that buffers the content of another entity.
 * 
 */
public class BufferedHttpEntity extends EntityWrapper {
    public final byte[] content;

    public BufferedHttpEntity(final HttpEntity entity) throws IOException {
        super(entity);
        // Repeatable entities with a known length are left unbuffered, since they can be streamed
        // again on demand; content stays null for them.
        if (!entity.isRepeatable() || entity.getContentLength() < 0) {
            this.content = getContent(entity);
        } else {
            this.content = null;
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        if (this.content != null) {
            return this.content.length;
        } else {
            return super.getContentLength();
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        if (this.content != null) {
            return new ByteArrayInputStream(this.content);
        } else {
            return super.getContent();
        }
    }

    @Override
    public boolean isChunked() {
        return (this.content == null) && super.isChunked();
    }

    @Override
    public boolean isStreaming() {
        return (this.content == null) && super.isStreaming();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        MNStdUtils.requireNonNullParam(outstream, "Output stream");
        if (this.content != null) {
            outstream.write(this.content);
        } else {
            super.writeTo(outstream);
        }
    }

    private static byte[] getContent(final HttpEntity entity) throws IOException {
        MNStdUtils.requireNonNullParam(entity, "Entity");
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        try {
            // The length is cast to int below, so bodies over Integer.MAX_VALUE bytes are rejected
            // before any reading.
            MNStdUtils.checkArgument(entity.getContentLength() <= Integer.MAX_VALUE,
                    "HTTP entity too large to be buffered in memory");
            int i = (int) entity.getContentLength();
            // An unknown length of -1 falls back to a 4096-byte initial capacity; otherwise the
            // accumulator is sized from the declared length.
            if (i < 0) {
                i = 4096;
            }
            final ByteAccumulator buffer = new ByteAccumulator(i);
            final byte[] tmp = new byte[4096];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toByteArray();
        } finally {
            // Closing in finally releases the source stream even when reading or the size check
            // throws.
            instream.close();
        }
    }

}
