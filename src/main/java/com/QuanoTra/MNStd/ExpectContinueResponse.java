/*
 * Outgoing request type that exposes an HttpEntity and an expectContinue flag.
 */
package com.QuanoTra.MNStd;

public interface ExpectContinueResponse extends OutgoingRequest {
    boolean expectContinue();
    HttpEntity getEntity();
}
