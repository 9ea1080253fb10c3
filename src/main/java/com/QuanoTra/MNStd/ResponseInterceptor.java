/*
 * Declares one response-processing hook that takes its HttpContext and throws no checked
 * exception.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Processes a response together with the context it was received in.
 */
public interface ResponseInterceptor {
    void process(HttpResponse response, HttpContext context);
}
