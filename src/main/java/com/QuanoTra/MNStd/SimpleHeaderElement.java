/*
 * Holds an immutable header element whose name must not be null.
 */
package com.QuanoTra.MNStd;

/**
 * A header element: name, value and parameters.
 */
public class SimpleHeaderElement implements HeaderElement {
    public final String name;
    public final String value;
    public final NameValuePair[] parameters;

    public SimpleHeaderElement(String name, String value, NameValuePair[] parameters) {
        MNStdUtils.requireNonNullParam(name, "Name");
        this.name = name;
        this.value = value;
        // A null array becomes an empty one, so parameters is never null; a given array is kept by
        // reference.
        this.parameters = parameters != null ? parameters : new NameValuePair[0];
    }
}
