/*
 * Immutable pair of a request header and a route; both fields are public and final, and either may
 * be null.
 */
package com.QuanoTra.MNStd;

@Deprecated
public class ConnectionPair {
    public final RequestHeader getFirst() {
        return this.first;
    }

    public final HttpRoute getSecond() {
        return this.second;
    }

    public final RequestHeader first;
    public final HttpRoute second;

    public ConnectionPair(RequestHeader first, HttpRoute second) {
        this.first = first;
        this.second = second;
    }
}
