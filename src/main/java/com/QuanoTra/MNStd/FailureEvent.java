/*
 * Marker subtype of CookieCarrier that the error handlers test with instanceof.
 */
package com.QuanoTra.MNStd;

public interface FailureEvent extends CookieCarrier {
}
