/*
 * Exception that carries the HTTP response it concerns, next to a message passed to MNException;
 * the response may be null.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

@Deprecated
public class HttpResponseException extends MNException {
    public final HttpResponse response;
    public HttpResponse getResponse() {
        return this.response;
    }

    public HttpResponseException(final String s, final HttpResponse response) {
        super(s);
        this.response = response;
    }
}
