/*
 * Declares one invoke method applied to a receiver object.
 */
package com.QuanoTra.MNStd;

/**
 * A reflected value that can be invoked on a receiver.
 */
public interface ReflectedValue {
    Object invoke(Object receiver);
}
