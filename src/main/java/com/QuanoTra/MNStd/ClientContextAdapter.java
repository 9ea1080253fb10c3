/*
 * Returns the context unchanged if it already is a DelegatingHttpContext, which avoids a second
 * wrapper; any other context gets wrapped.
 */
package com.QuanoTra.MNStd;

/**
 * Gives a context the typed attribute accessors of DelegatingHttpContext.
 */
public final class ClientContextAdapter {
    public static DelegatingHttpContext adapt(HttpContext context) {
        if (context instanceof DelegatingHttpContext) {
            return (DelegatingHttpContext) context;
        }
        return new DelegatingHttpContext(context);
    }
}
