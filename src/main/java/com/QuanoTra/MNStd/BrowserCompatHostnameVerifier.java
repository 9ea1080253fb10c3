/*
 * Checks a host against certificate names by passing them to the inherited checkHost with a final
 * false flag, while acceptsHost lets every host through.
 */
package com.QuanoTra.MNStd;

import javax.net.ssl.SSLException;

public class BrowserCompatHostnameVerifier  extends AbstractHostnameVerifier {
    @Override
    public final void verify(
            final String host,
            final String[] cns,
            final String[] subjectAlts) throws SSLException {
        checkHost(host, cns, subjectAlts, false);
    }

    @Override
    public boolean acceptsHost(final String host) {
        return true;
    }

    /**
     * A fixed label, not built from any state.
     */
    @Override
    public final String toString() { return "BROWSER_COMPATIBLE"; }
}
