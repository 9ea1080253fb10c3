/*
 * Attaches one throwable to another as suppressed, through the shared IMPLEMENTATIONS instance.
 */
package com.QuanoTra.MNStd;

/**
 * Platform-specific operations.
 */
public final class PlatformImplementationsKt {
    public static final PlatformImplementationsKt IMPLEMENTATIONS = new PlatformImplementationsKt();

    public void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed throws IllegalArgumentException when given itself, so passing
        // the same object is skipped.
        if (cause != exception) {
            cause.addSuppressed(exception);
        }
    }
}
