/*
 * Declares credentials that expose only the Principal of their user.
 */
package com.QuanoTra.MNStd;

import java.security.Principal;

/**
 * The user's credentials for a scheme.
 */
public interface Credentials {
    Principal getUserPrincipal();
}
