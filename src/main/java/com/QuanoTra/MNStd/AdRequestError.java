/*
 * Four failure reasons, from an invalid request to an internal error.
 */
package com.QuanoTra.MNStd;

/**
 * Why a mediated ad request failed.
 */
@Deprecated
public enum AdRequestError {
    INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
