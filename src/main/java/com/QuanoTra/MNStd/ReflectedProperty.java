package com.QuanoTra.MNStd;

/**
 * A reflected property.
 */
public interface ReflectedProperty extends ReflectedValue {
}
