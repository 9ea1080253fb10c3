/*
 * Decorates an HttpEntity by forwarding every method unchanged to the entity it wraps. Because the
 * class is not final, a subclass can override single calls and inherit the rest.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes every call on to the wrapped entity.
 */
public class EntityWrapper implements HttpEntity {
    /**
     * Set once in the constructor. Every answer, including content streams, comes from this
     * entity.
     */
    public final HttpEntity wrappedEntity;

    public EntityWrapper(HttpEntity wrappedEntity) {
        // The entity is checked before it is stored, so forwarding never starts from an unchecked
        // value.
        MNStdUtils.requireNonNullParam(wrappedEntity, "Wrapped entity");
        this.wrappedEntity = wrappedEntity;
    }

    @Override
    public boolean isRepeatable() {
        return wrappedEntity.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return wrappedEntity.isChunked();
    }

    @Override
    public boolean isStreaming() {
        return wrappedEntity.isStreaming();
    }

    @Override
    public long getContentLength() {
        return wrappedEntity.getContentLength();
    }

    /**
     * No buffering happens here, so repeatability and streaming behaviour are exactly those of the
     * wrapped entity.
     */
    @Override
    public InputStream getContent() throws IOException {
        return wrappedEntity.getContent();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        wrappedEntity.writeTo(outstream);
    }
}
