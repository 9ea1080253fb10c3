/*
 * Mutable exchange state. setState maps null to UNCHALLENGED, so a state set through it is never
 * null.
 */
package com.QuanoTra.MNStd;

/**
 * Where an authentication exchange stands, with its scheme and credentials.
 */
public class AuthState {
    public AuthStatus state = AuthStatus.UNCHALLENGED;
    public Authenticator authScheme;
    public Credentials credentials;

    public void setState(AuthStatus state) {
        this.state = state != null ? state : AuthStatus.UNCHALLENGED;
    }
}
