/*
 * Wraps a Java Class as a KClassRef and holds it in a final field.
 */
package com.QuanoTra.MNStd;

/**
 * A class reference that holds its Java class.
 */
public class KClassImpl<T> implements KClassRef<T> {
    public final Class<T> jClass;

    public KClassImpl(Class<T> jClass) {
        this.jClass = jClass;
    }
}
