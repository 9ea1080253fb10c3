/*
 * A mutable cookie whose name is fixed at construction and first passed to
 * MNStdUtils.requireNonNullParam. Value, path and expiry can be changed afterwards.
 */
package com.QuanoTra.MNStd;

import java.util.Date;

/**
 * A cookie with a name, value, path and expiry date.
 */
public class BasicCookie implements CookieCarrier {
    public final String name;
    public String value;
    public String path;
    public Date expiryDate;

    public BasicCookie(String name, String value) {
        MNStdUtils.requireNonNullParam(name, "Name");
        this.name = name;
        this.value = value;
    }
}
