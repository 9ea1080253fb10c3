package com.QuanoTra.MNStd;

/**
 * One authentication option: a scheme with its credentials.
 */
public final class AuthChoice {
}
