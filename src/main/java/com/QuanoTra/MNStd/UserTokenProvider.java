package com.QuanoTra.MNStd;

/**
 * Finds the user principal of a context.
 */
public interface UserTokenProvider {
}
