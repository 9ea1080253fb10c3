/*
 * Declares one request-processing hook that may throw MNException.
 */
package com.QuanoTra.MNStd;

/**
 * Works on a request before it is sent.
 */
public interface RequestInterceptor {
    void process(OutgoingRequest request, HttpContext context) throws MNException;
}
