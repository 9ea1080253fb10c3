/*
 * Declares the factory that turns a status line and a context into an HttpResponse.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Makes response objects from status lines.
 */
public interface HttpResponseFactory {
    HttpResponse newHttpResponse(StatusLine statusline, HttpContext context);
}
