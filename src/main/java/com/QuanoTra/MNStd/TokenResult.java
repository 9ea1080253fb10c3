/*
 * An immutable pair of instance id and token, set once in the constructor. Only the token has a
 * getter; the id is read through its public field.
 */
package com.QuanoTra.MNStd;

/**
 * The push token the instance id service gave: the instance id and the token.
 */
public class TokenResult {
    public final String id;
    public final String token;

    public TokenResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
