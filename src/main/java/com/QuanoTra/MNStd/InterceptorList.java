/*
 * Keeps ordered lists of request and response interceptors and runs the matching list in order
 * when process receives a request or a response. Null interceptors are ignored on every add. A
 * clone gets lists of its own, so adding to the clone does not change the original.
 */
package com.QuanoTra.MNStd;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class InterceptorList implements Processor, LegacyMarker, ResponseProcessor, Cloneable {

    public List<RequestInterceptor> requestInterceptors = new ArrayList<RequestInterceptor>();
    public List<ResponseInterceptor> responseInterceptors = new ArrayList<ResponseInterceptor>();

    public final void addRequestInterceptor(final RequestInterceptor request) {
        if (request != null) {
            this.requestInterceptors.add(request);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final InterceptorList clone = (InterceptorList) super.clone();

        // the clone gets lists of its own, holding the same interceptors
        clone.requestInterceptors = new ArrayList<RequestInterceptor>();
        clone.requestInterceptors.addAll(this.requestInterceptors);

        clone.responseInterceptors = new ArrayList<ResponseInterceptor>();
        clone.responseInterceptors.addAll(this.responseInterceptors);
        return clone;
    }

    @Override
    public void process(final OutgoingRequest request, final HttpContext context) throws MNException {
        for (final RequestInterceptor requestInterceptor : this.requestInterceptors) {
            // Interceptors run in list order, and an exception from one stops the ones after it.
            requestInterceptor.process(request, context);
        }
    }

    public final void addRequestInterceptor(final RequestInterceptor request, int i) {
        if (request != null) {
            // Inserts at position i and shifts later entries back, so with [A, B], adding C at 0
            // gives [C, A, B]; an i outside 0 to size throws IndexOutOfBoundsException.
            this.requestInterceptors.add(i, request);
        }
    }

    public final void addResponseInterceptor(final ResponseInterceptor response) {
        if (response != null) {
            this.responseInterceptors.add(response);
        }
    }

    @Override
    public void process(final HttpResponse response, final HttpContext context) {
        for (final ResponseInterceptor responseInterceptor : this.responseInterceptors) {
            // Runs in insertion order, the same way as request processing.
            responseInterceptor.process(response, context);
        }
    }
}
