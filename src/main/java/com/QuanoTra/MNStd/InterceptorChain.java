/*
 * Processor that sends an outgoing request through a fixed list of request interceptors and a
 * response through a list of response interceptors. The constructor copies both arrays, so later
 * changes to the caller's arrays do not affect the chain. Each process overload runs its
 * interceptors in array order.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

public final class InterceptorChain implements Processor {
    public final ResponseInterceptor[] responseInterceptors;
    public final RequestInterceptor[] requestInterceptors;

    public InterceptorChain(RequestInterceptor[] requests, ResponseInterceptor[] responses) {
        // A null array becomes an empty one, so process never has to check for null.
        if (requests != null) {
            int n = requests.length;
            this.requestInterceptors = new RequestInterceptor[n];
            System.arraycopy(requests, 0, this.requestInterceptors, 0, n);
        } else {
            this.requestInterceptors = new RequestInterceptor[0];
        }
        if (responses != null) {
            int n = responses.length;
            this.responseInterceptors = new ResponseInterceptor[n];
            System.arraycopy(responses, 0, this.responseInterceptors, 0, n);
        } else {
            this.responseInterceptors = new ResponseInterceptor[0];
        }
    }

    @Override
    public void process(OutgoingRequest outgoingRequest, HttpContext httpContext) throws MNException {
        // The interceptors run in order, and an MNException from one stops the rest from running.
        for (RequestInterceptor requestInterceptor : this.requestInterceptors) {
            requestInterceptor.process(outgoingRequest, httpContext);
        }
    }

    @Override
    public void process(HttpResponse httpResponse, HttpContext httpContext) {
        for (ResponseInterceptor responseProcessor : this.responseInterceptors) {
            responseProcessor.process(httpResponse, httpContext);
        }
    }
}
