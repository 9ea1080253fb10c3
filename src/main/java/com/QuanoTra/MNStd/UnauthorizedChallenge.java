/*
 * Status header for 401 responses that uses the WWW-Authenticate header name.
 */
package com.QuanoTra.MNStd;

import java.util.Collection;

public class UnauthorizedChallenge extends StatusHeader {

    static {
        // Builds one instance when the class loads and then discards it.
        new UnauthorizedChallenge();
    }

    public UnauthorizedChallenge() {
        super(401, "WWW-Authenticate");
    }

    /**
     * Returns the clients preference of authentication schemes.
     */
    @Override public Collection<String> getPreferredSchemes(RequestConfig config) {
        // Returns the config's collection as it is; a null config throws NullPointerException.
        return config.targetPreferredAuthSchemes;
    }
}
