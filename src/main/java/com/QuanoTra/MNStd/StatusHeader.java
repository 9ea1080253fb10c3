/*
 * Pairs a challenge status code with the header name that carries it; subclasses pick preferred
 * scheme names from a RequestConfig.
 */
package com.QuanoTra.MNStd;

import java.util.Collection;

/**
 * The challenge of a status code: the code and the header that carries it.
 */
public abstract class StatusHeader {
    public final int challengeCode;
    public final String headerName;

    public StatusHeader(int challengeCode, String headerName) {
        this.challengeCode = challengeCode;
        this.headerName = headerName;
    }

    public abstract Collection<String> getPreferredSchemes(RequestConfig config);
}
