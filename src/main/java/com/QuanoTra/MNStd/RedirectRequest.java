package com.QuanoTra.MNStd;

/**
 * The request that follows a redirect.
 */
public interface RedirectRequest extends OutgoingRequest {
}
