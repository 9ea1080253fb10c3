/*
 * getReflected caches the result of computeReflected in the reflected field.
 */
package com.QuanoTra.MNStd;

/**
 * A reflected element that computes its reflected form once, on first use.
 */
public abstract class ReflectedBase implements ReflectedValue {
    public ReflectedValue reflected;

    public ReflectedValue getReflected() {
        // A null result is not cached, so computeReflected runs again on the next call.
        if (reflected == null) {
            reflected = computeReflected();
        }
        return reflected;
    }

    public abstract ReflectedValue computeReflected();
}
