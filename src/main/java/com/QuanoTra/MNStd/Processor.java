/*
 * Declares one process method for outgoing requests, which may throw MNException, and one for
 * received responses, both sharing an HttpContext.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Runs the request interceptors on a request and the response interceptors on a response.
 */
public interface Processor {
    void process(OutgoingRequest request, HttpContext context) throws MNException;

    void process(HttpResponse response, HttpContext context);
}
