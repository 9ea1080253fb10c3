/*
 * Decides whether a response redirects a request and builds the follow-up request, which may throw
 * MessageBase.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

public interface RedirectStrategy {
    boolean isRedirected(OutgoingRequest request, HttpResponse response, HttpContext context);
    RedirectRequest getRedirect(OutgoingRequest request, HttpResponse response, HttpContext context) throws MessageBase;
}
