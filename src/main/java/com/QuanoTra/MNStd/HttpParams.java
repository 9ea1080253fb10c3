/*
 * Declares an attribute map whose parameter methods are default wrappers over getAttribute and
 * setAttribute, so an implementer supplies only those two.
 */
package com.QuanoTra.MNStd;

/**
 * A set of named HTTP parameters. The parameter accessors read and write the attributes; the typed
 * getters fall back to the given default when a value is unset.
 */
public interface HttpParams {
    Object getAttribute(String name);

    /**
     * Returns HttpParams so setters can be chained; every default setter returns whatever this
     * call returns.
     */
    HttpParams setAttribute(String name, Object value);

    default Object getParameter(String name) {
        return getAttribute(name);
    }

    default HttpParams setParameter(String name, Object value) {
        return setAttribute(name, value);
    }

    default int getIntParameter(String name, int defaultValue) {
        Object value = getParameter(name);
        // A stored value of another type throws ClassCastException, e.g. the String 5 under an int
        // name. Null never gets unboxed, because it returns the default first.
        return value == null ? defaultValue : (Integer) value;
    }

    default boolean getBooleanParameter(String name, boolean defaultValue) {
        Object value = getParameter(name);
        return value == null ? defaultValue : (Boolean) value;
    }

    default HttpParams setIntParameter(String name, int value) {
        // The int is autoboxed to Integer, which is the type getIntParameter casts back to.
        return setParameter(name, value);
    }

    default HttpParams setBooleanParameter(String name, boolean value) {
        // Stores a Boolean, which is the type getBooleanParameter casts back to.
        return setParameter(name, value ? Boolean.TRUE : Boolean.FALSE);
    }
}
