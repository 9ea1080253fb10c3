/*
 * Five values, running from no challenge yet to a final failure or success.
 */
package com.QuanoTra.MNStd;

/**
 * The state of an authentication exchange.
 */
public enum AuthStatus {
    UNCHALLENGED, CHALLENGED, HANDSHAKE, FAILURE, SUCCESS
}
