/*
 * Holds an immutable pair whose name must not be null and whose value may be.
 */
package com.QuanoTra.MNStd;

/**
 * A header parameter: a name with a value that may be null.
 */
public class SimpleNameValuePair implements NameValuePair {
    public final String name;
    public final String value;

    public SimpleNameValuePair(String name, String value) {
        MNStdUtils.requireNonNullParam(name, "Name");
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        // ("charset", "utf-8") prints as charset=utf-8; ("charset", null) prints as charset.
        return value == null ? name : name + "=" + value;
    }
}
