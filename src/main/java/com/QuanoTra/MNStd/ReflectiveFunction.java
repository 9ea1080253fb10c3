/*
 * Adds an accessor getter to a reflected property.
 */
package com.QuanoTra.MNStd;

/**
 * A reflected property read through an accessor.
 */
public interface ReflectiveFunction extends ReflectedProperty {
    ReflectedMember.Accessor getAccessor();
}
